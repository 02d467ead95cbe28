package com.dalbedex.allianz.aviation.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A warning with a title, a text and one button that closes it.
 * Lint is suppressed because the texts come in through a non-default constructor.
 */
@SuppressLint("ValidFragment")
public class BasicWarningDialogFragment extends DialogFragment {

    private String mTitle;
    private String mText;
    private String mButton;

    public BasicWarningDialogFragment(String title, String text, String button) {
        mTitle = title;
        mText = text;
        mButton = button;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alb = new AlertDialog.Builder(getActivity());
        alb.setTitle(mTitle);
        alb.setMessage(mText);
        alb.setPositiveButton(mButton, null);
        return alb.create();
    }
}
