/*
 * Filters an EditText's input so it holds at most one separator, '.' or ',', with no more than two
 * digits after it, and passes each accepted text to the subclass's onEdit. beforeTextChanged keeps
 * the text as it was before each change. afterTextChanged then either accepts the new text or
 * writes that earlier text back into the field through setText.
 */
package com.dalbedex.allianz.aviation.fragments.currencycalc;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class DecimalTextWatcher implements TextWatcher {

    protected static boolean editLock = false;

    private EditText textField;
    private boolean edit = true;
    private String lastText = "";

    public DecimalTextWatcher(EditText textField) {
        this.textField = textField;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Holds the text from just before the current change, so a rejected edit can be undone by
        // restoring it.
        lastText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length() <= 0) {
            onEdit(s.toString());
        } else if (s.length() == 1 && ((s.charAt(0) == ',') || (s.charAt(0) == '.'))) {
            // A lone separator is cleared. The clearing runs this watcher again with empty text,
            // and that empty string then reaches onEdit.
            setText("");
        } else {
            // Both separator kinds count together, so "1.2,3" gives c = 2 and is reverted.
            int c = 0;
            char[] orig = s.toString().toCharArray();
            for(char cs: orig) {
                if(cs == '.' || cs == ',') {
                    c++;
                }
            }
            if(c > 1) {
                setText(lastText);
            } else {
                if(c == 1) {
                    // allow at most two digits after the decimal separator
                    int idx = s.toString().indexOf('.');
                    if(idx == -1) idx = s.toString().indexOf(',');
                    // Example: "12.345" has idx 2 and length 6 > 5, so it is reverted, while
                    // "12.34" (length 5) passes.
                    if(s.length() > (idx + 3)) {
                        setText(lastText);
                        return;
                    }
                }

                onEdit(s.toString());
            }
        }
    }

    private void setText(String s) {
        // textField.setText re-runs this watcher. The flag stops a nested reset, but not the
        // onEdit call for the restored text. The cursor stays within the restored text.
        if(edit) {
            edit = false;
            int i = textField.getSelectionStart() - 1;
            if (i < 0) i = 0;
            textField.setText(s);
            textField.setSelection(Math.min(i, s.length()));
            edit = true;
        }
    }

    public abstract void onEdit(String editedString);
}
