/*
 * Drives the main screen. It offers a start button that checks location permission before
 * launching DetectorActivity, a colour picker and an info dialog shown over a dimming overlay, a
 * sound switch, sharing, and a more-menu for the consent and privacy screens. The two dialogs
 * report back by calling onActivityResult directly with COLOR_REQUEST_CODE or INFO_REQUEST_CODE,
 * and that hides the overlay again. The sound flag arrives through getInstance's arguments and is
 * kept in step with the switch and SharedPrefUtils. The host activity serves as
 * MainFragmentListener, and an interstitial is requested on every resume, every dialog result and
 * every sound toggle.
 */
package com.tortavio.ghostdetector.jp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tortavio.ghostdetector.jp.R;
import com.tortavio.ghostdetector.jp.ui.detector.DetectorActivity;
import com.tortavio.ghostdetector.jp.utils.SharedPrefUtils;

public class MainFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public static final int COLOR_REQUEST_CODE = 834;
    public static final int INFO_REQUEST_CODE = 835;

    public static final String TAG = "MainFragment";

    /**
     * Sound setting shown in the switch and passed to DetectorActivity; it starts from the
     * arguments and follows each switch change.
     */
    private boolean sound;

    /**
     * Overlay shown while a dialog is open and hidden again when that dialog reports through
     * onActivityResult.
     */
    private View dark;

    /**
     * Request code for the location permission asked before starting detection;
     * onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_START = 666;

    private static final String ADMOB_APP_ID ="ca-app-pub-0000000000000000~0000000000";

    private MainFragmentListener listener;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * The only place the sound argument gets set; onCreate reads it from the arguments, so a
     * fragment built with the bare constructor has no arguments to read.
     */
    public static MainFragment getInstance(boolean sound) {
        MainFragment fragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.KEY_SOUND, sound);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MainFragmentListener, otherwise this cast throws
        // ClassCastException on attach.
        listener = (MainFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        sound = getArguments().getBoolean(MainActivity.KEY_SOUND);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        rootView.findViewById(R.id.start).setOnClickListener(this);
        rootView.findViewById(R.id.color).setOnClickListener(this);
        rootView.findViewById(R.id.info).setOnClickListener(this);
        rootView.findViewById(R.id.shareButton).setOnClickListener(this);
        rootView.findViewById(R.id.moreButton).setOnClickListener(this);
        dark = rootView.findViewById(R.id.dark);
        dark.setVisibility(View.GONE);
        Switch sound = rootView.findViewById(R.id.sound);
        // The listener is attached after setChecked so that setting the initial state does not
        // fire onCheckedChanged, which would rewrite the preference and request an interstitial.
        sound.setChecked(this.sound);
        sound.setOnCheckedChangeListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from DetectorActivity, the share chooser and the
        // consent or privacy screens.
        listener.showInter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case COLOR_REQUEST_CODE:
                dark.setVisibility(View.GONE);
                if (Activity.RESULT_OK == resultCode) {
                    // Example: tapping the orange swatch sends position 1, so setTheme receives 1;
                    // the default 0 applies only if the extra is missing.
                    int colorThemeId = intent.getIntExtra(MainActivity.KEY_THEME_ID, 0);
                    if (SharedPrefUtils.setTheme(getActivity(), colorThemeId)) {
                        // Recreating makes MainActivity.onCreate apply the new theme through
                        // setTheme before it inflates its layout.
                        getActivity().recreate();
                        listener.showInter();
                    }else listener.showInter();
                }else listener.showInter();
                break;

            case INFO_REQUEST_CODE:
                dark.setVisibility(View.GONE);
                listener.showInter();
                break;
        }

    }

    private void showColorSelection() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(ColorSelectionDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        DialogFragment newFragment = ColorSelectionDialogFragment.getInstance(this);
        // Shown only while attached. show() can throw IllegalStateException once state has been
        // saved, and the overlay then stays hidden.
        if(isAdded()) {
            try {
                newFragment.show(fm, ColorSelectionDialogFragment.TAG);
                dark.setVisibility(View.VISIBLE);
            }catch (IllegalStateException ignored){}
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            // When permission is already granted, detection starts at once; otherwise the request
            // result arrives in onRequestPermissionsResult, which starts detection on success.
            if (permissionsNotGranted()) requestPermissions(REQUEST_START);
            else startDetection();
        } else if (v.getId() == R.id.color) {
            showColorSelection();
        } else if (v.getId() == R.id.info) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag(InfoDialogFragment.TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            DialogFragment newFragment = InfoDialogFragment.getInstance(this);
            newFragment.show(fm, InfoDialogFragment.TAG);
            // The overlay is hidden again when InfoDialogFragment reports under INFO_REQUEST_CODE.
            dark.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.shareButton) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareMessage= getString(R.string.share_app_message);
            // The shared text is the localized message followed directly by the store link and two
            // newlines, with no separator added between message and link.
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.tortavio.ghostdetector.jp" + "\n\n";
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(intent);
        }else if (v.getId() == R.id.moreButton){
            PopupMenu popup = new PopupMenu(requireContext(), v.findViewById(R.id.moreButton));
            popup.getMenuInflater().inflate(R.menu.menu_more, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId()==R.id.action_gdpr) {
                        Intent intent = new Intent(requireContext(), ConsentActivity.class);
                        // The consent screen opened from here gets resetConsent set to true.
                        intent.putExtra("resetConsent", true);
                        requireActivity().startActivity(intent);
                    }else if(item.getItemId()==R.id.action_privacy){
                        Intent intent = new Intent(requireContext(), PrivacyPolicyActivity.class);
                        startActivity(intent);
                    }
                    // Returning true marks every menu click as handled, including items matching
                    // neither id.
                    return true;
                }
            });
            popup.show();

        }
    }

    private void startDetection() {
        Intent intent = new Intent(getActivity(), DetectorActivity.class);
        intent.putExtra(MainActivity.KEY_THEME_ID, SharedPrefUtils.getTheme(requireActivity()));
        intent.putExtra(MainActivity.KEY_SOUND, sound);
        // Casts the host to MainActivity to read its npa field, so any other host activity throws
        // ClassCastException here.
        intent.putExtra("npa", ((MainActivity) requireActivity()).npa);
        requireActivity().startActivity(intent);
        // Called right after startActivity so the fade animations apply to this transition.
        requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sound = isChecked;
        // Saved at once so that the next MainActivity start passes the same value through
        // getInstance.
        SharedPrefUtils.setSound(getActivity(), sound);
        listener.showInter();
    }

    // Permission
    private boolean permissionsNotGranted() {
        // Only fine location is checked; detection starts once it is granted.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int request) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The outcome arrives in onRequestPermissionsResult under the request code passed in.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_START:
                // An empty grantResults array, as when the request is interrupted, falls through
                // to the alert; on a grant, the permission is checked again and requested once
                // more if it is still missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissionsNotGranted()) requestPermissions(REQUEST_START);
                    else startDetection();
                } else {
                    permissionAlert();
                }
                break;
        }
    }

    public void permissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.permission_required));
        builder.setMessage(getString(R.string.permission_message));
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        // The window exists after create(), so the background can be set here before show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.background);
        dialog.show();
    }


    interface MainFragmentListener {
        void showInter();
    }

}
