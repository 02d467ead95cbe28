package com.dalbedex.allianz.aviation.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.dalbedex.allianz.aviation.R;

/**
 * Lint is suppressed because the callback fragment comes in through a non-default constructor. It
 * is kept as the target fragment, so a recreated dialog still hands back to it.
 * Title and message are fixed string resources.
 */
@SuppressLint("ValidFragment")
public class DownloadWarningDialogFragment extends DialogFragment {

    private AlertDialog dialog;


    public DownloadWarningDialogFragment() {
    }

    public DownloadWarningDialogFragment(Fragment callback) {
        setTargetFragment(callback, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alb = new AlertDialog.Builder(getActivity());
        alb.setTitle(R.string.txt_currencycalc_basicdialog_title_warning);


        alb.setMessage(R.string.txt_currencycalc_basicdialog_text_warning);
        // Accept hands back to the callback fragment; deny only closes the dialog.
        alb.setPositiveButton(R.string.txt_currencycalc_basicdialog_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTargetFragment().onActivityResult(0, Activity.RESULT_OK, null);

            }
        });
        alb.setNegativeButton(R.string.txt_currencycalc_basicdialog_deny, null);


        dialog = alb.create();

        return dialog;
    }
}
