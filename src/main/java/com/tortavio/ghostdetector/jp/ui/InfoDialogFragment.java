/*
 * Shows an information dialog with an OK button and tells the opening fragment when it closes.
 * getInstance ties the dialog to its target under MainFragment.INFO_REQUEST_CODE. The OK button
 * only dismisses, and onDismiss then sends RESULT_OK with an empty Intent to the target's
 * onActivityResult.
 */
package com.tortavio.ghostdetector.jp.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.tortavio.ghostdetector.jp.R;

public class InfoDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "InfoDialogFragment";

    public InfoDialogFragment() {
        // Required empty public constructor
    }

    public static InfoDialogFragment getInstance(Fragment targetFragment) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.setTargetFragment(targetFragment, MainFragment.INFO_REQUEST_CODE);
        return fragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_info, container, false);
        rootView.findViewById(R.id.ok).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal, not only the OK button, and always reports RESULT_OK, so the
        // target reacts the same way however the dialog closes.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
