package com.dalbedex.allianz.aviation.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A warning with a title, a text and one button that closes it. The texts travel in the
 * arguments, so a recreated dialog shows them again.
 * Lint is suppressed because the texts come in through a non-default constructor.
 */
@SuppressLint("ValidFragment")
public class BasicWarningDialogFragment extends DialogFragment {

    public BasicWarningDialogFragment() {
    }

    public BasicWarningDialogFragment(String title, String text, String button) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("button", button);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alb = new AlertDialog.Builder(getActivity());
        alb.setTitle(getArguments().getString("title"));
        alb.setMessage(getArguments().getString("text"));
        alb.setPositiveButton(getArguments().getString("button"), null);
        return alb.create();
    }
}
