/*
 * Asks for a code in a masked field and passes it, together with the fragment's tag, to a
 * CodeEnterDialogListener, so one listener can serve several such dialogs. Create it via
 * newInstance so the title and message arguments exist, then call setListener. In onResume the
 * positive button's default handler is replaced, so a rejected code keeps the dialog open with red
 * text until the next edit. The keyboard's done action commits the same way. The soft keyboard is
 * forced visible when the field gains focus, and hidden on pause or after an accepted code.
 */
package com.dalbedex.allianz.aviation.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.utils.LogUtils;

public class CodeEnterDialogFragment extends DialogFragment implements TextView.OnEditorActionListener,
        View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    /**
     * Not stored in the arguments, so a dialog recreated by the framework has no listener and
     * commits do nothing.
     */
    private CodeEnterDialogListener mResultListener;
    private AlertDialog mDialog;
    private EditText mEditText;
    /**
     * Null until onResume, so beforeTextChanged skips restoring the colour before then.
     */
    private ColorStateList mOriginalTextColor;

    public static CodeEnterDialogFragment newInstance(String title, String message) {
        CodeEnterDialogFragment fragment = new CodeEnterDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }


    public void setListener(CodeEnterDialogListener listener) {
        this.mResultListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the message key is checked; a missing title just reads as null.
        if (!getArguments().containsKey(KEY_MESSAGE))
            throw new IllegalStateException("You must create this fragment via newInstance, message is missing!");

        String title = getArguments().getString(KEY_TITLE);
        String message = getArguments().getString(KEY_MESSAGE);

        AlertDialog.Builder alb = new AlertDialog.Builder(getActivity());
        alb.setTitle(title);
        alb.setMessage(message);
        // This handler only logs; once onResume sets the button's own click listener, clicks go to
        // onClick instead.
        alb.setPositiveButton(R.string.documentsafe_code_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Button b = mDialog.getButton(Dialog.BUTTON_POSITIVE);
                LogUtils.d("CodeEnterDialog: ", "Clicked button: " + b.toString());
            }
        });
        alb.setNegativeButton(R.string.documentsafe_code_dialog_cancel, null);


        View content = getActivity().getLayoutInflater().inflate(R.layout.documentsafe_dialog_enter_code_textview, null);
        mEditText = (EditText) content.findViewById(R.id.documentsafe_dialog_enter_code_editText);
        mEditText.addTextChangedListener(this);
        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditText.setOnFocusChangeListener(this);
        mEditText.setOnEditorActionListener(this);
        alb.setView(content);

        mDialog = alb.create();
        return mDialog;
    }

    @Override
    public void onResume() {
        // DialogFragment shows the dialog in onStart, before onResume, and AlertDialog.getButton
        // returns null until the dialog is shown, so the button can only be rewired here.
        super.onResume();
        // Replaces the default listener so the dialog stays open on a wrong code
        mDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(this);

        // Saved before any rejection can turn the text red, so beforeTextChanged has the normal
        // colour to restore.
        mOriginalTextColor = mEditText.getTextColors();
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click does nothing and the dialog stays open.
        if (mResultListener != null) {
            String code = mEditText.getText().toString();
            // true means the code was accepted. The tag lets one listener tell which dialog
            // committed.
            if (mResultListener.onCodeCommitted(code, getTag())) {
                dismiss();
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                // A rejected code stays in the field and the dialog stays open.
                mEditText.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Every edit restores the normal colour, so after a rejected code the first keystroke
        // turns the text back from red.
        if (mOriginalTextColor != null)
            mEditText.setTextColor(mOriginalTextColor);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        LogUtils.d("CodeEnterDialog", "ActionId: " + actionId);
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            LogUtils.d("CodeEnterDialog", "done...");
            if (mResultListener != null) {
                String code = mEditText.getText().toString();
                // On rejection, returning true consumes the done action. Accepted codes and all
                // other actions fall through to false, leaving default handling in place.
                if (!mResultListener.onCodeCommitted(code, getTag())) {
                    mEditText.setTextColor(Color.RED);
                    return true;
                } else {
                    dismiss();
                }
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the code field gets this listener, and only gaining focus forces the keyboard up.
        if (v.equals(mEditText) && hasFocus) {
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the dialog leaves the foreground, undoing the ALWAYS_VISIBLE
        // mode set on focus.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Return true to accept the code and close the dialog, false to keep it open with red text.
     */
    public static interface CodeEnterDialogListener {
        boolean onCodeCommitted(String code, String tag);
    }

}
