/*
 * Shows a dialog with a cancel button and an inflated layout holding change and reset buttons.
 * Both buttons get the single click listener passed at construction, so that listener must tell
 * them apart by the clicked view. Cancel only closes the dialog.
 */
package com.dalbedex.allianz.aviation.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.dalbedex.allianz.aviation.R;

/**
 * Lint is suppressed because the click listener comes in through a non-default constructor. A
 * dialog recreated by the framework has no listener, so its buttons do nothing.
 */
@SuppressLint("ValidFragment")
public class CodeChangeDialogFragment extends DialogFragment {

    private AlertDialog dialog;
    private View.OnClickListener clickListener;

    public CodeChangeDialogFragment() {
    }

    public CodeChangeDialogFragment(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(getActivity());
        // A null listener on an AlertDialog button means the click just dismisses the dialog.
        alBuilder.setNegativeButton("Abbrechen", null);

        View content = getActivity().getLayoutInflater().inflate(R.layout.documentsafe_dialog_set_code, null);
        Button changeButton = (Button) content.findViewById(R.id.documentsafe_dialog_code_set_change_button);
        // The same listener instance goes to the reset button below, so the click handler
        // distinguishes the two by view.
        changeButton.setOnClickListener(clickListener);

        Button resetButton = (Button) content.findViewById(R.id.documentsafe_dialog_code_set_reset_button);
        resetButton.setOnClickListener(clickListener);

        alBuilder.setView(content);
        dialog = alBuilder.create();
        return dialog;
    }

}
