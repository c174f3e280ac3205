/*
 * Shows a two-column grid of colour swatches in a dialog and reports the chosen one back to the
 * fragment that opened it. getInstance records the target fragment under
 * MainFragment.COLOR_REQUEST_CODE. onCreate preloads a cancelled result and the stored theme, and
 * a swatch tap replaces both with the tapped position and an OK result before dismissing.
 * onDismiss then hands the result and the theme to the target's onActivityResult, so the target
 * hears about every dismissal, whether a colour was chosen or not.
 */
package com.tortavio.ghostdetector.jp.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.ghostdetector.jp.R;
import com.tortavio.ghostdetector.jp.utils.SharedPrefUtils;

public class ColorSelectionDialogFragment extends DialogFragment {

    public static final String TAG = "ColorSelectionDialogFragment";

    /**
     * Result code sent on dismiss; it stays RESULT_CANCELED unless a swatch is tapped.
     */
    private int result;

    /**
     * Value put under MainActivity.KEY_THEME_ID on dismiss: the stored theme until a tap, then the
     * tapped adapter position.
     */
    private int colorTheme;

    public ColorSelectionDialogFragment() {
        // Required empty public constructor
    }

    public static ColorSelectionDialogFragment getInstance(Fragment targetFragment) {
        ColorSelectionDialogFragment fragment = new ColorSelectionDialogFragment();
        // onDismiss passes this request code back through getTargetRequestCode, which lets the
        // target tell this dialog's result apart from others.
        fragment.setTargetFragment(targetFragment, MainFragment.COLOR_REQUEST_CODE);
        return fragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        result = Activity.RESULT_CANCELED;
        colorTheme = SharedPrefUtils.getTheme(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_color_selection, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // Two columns, so the six swatches fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new ColorAdapter());
        return rootView;
    }

    /**
     * Runs from a swatch click. For example, tapping the third swatch (green) stores 2 and
     * RESULT_OK, and the dismiss then triggers the report in onDismiss.
     */
    private void onColorSelected(int position) {
        colorTheme = position;
        result = Activity.RESULT_OK;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Intent i = new Intent();
        i.putExtra(MainActivity.KEY_THEME_ID, colorTheme);
        // Calls the target fragment directly rather than going through the activity; getInstance
        // is where the target is set, so create the dialog through it.
        getTargetFragment().onActivityResult(getTargetRequestCode(), result, i);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.colorView);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        /**
         * The order gives each swatch its meaning: a swatch's index in this array is the position
         * reported as the theme, so reordering changes which value that swatch sends.
         */
        final int[] drawableIds = {
                R.drawable.circle_color_main,
                R.drawable.circle_color_orange,
                R.drawable.circle_color_green,
                R.drawable.circle_color_blue,
                R.drawable.circle_color_red,
                R.drawable.circle_color_grey,
        };

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_holder_color, viewGroup, false);
            return new ColorViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ColorViewHolder holder, int i) {
            holder.colorView.setImageResource(drawableIds[i]);
            holder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's adapter position when the click happens instead of
                    // capturing the bound index i.
                    onColorSelected(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return drawableIds.length;
        }
    }

}
