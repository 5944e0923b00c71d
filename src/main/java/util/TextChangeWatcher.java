/*
 * Turns TextWatcher into one callback: afterTextChanged reads the watched EditText's whole text
 * and passes both to the abstract onTextChanged(EditText, String).
 */
package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches one EditText and hands its text to {@link #onTextChanged(EditText, String)} after every change.
 */
public abstract class TextChangeWatcher implements TextWatcher {

    private final EditText editText;

    public TextChangeWatcher(EditText editText) {
        this.editText = editText;
    }

    public abstract void onTextChanged(EditText editText, String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * TextWatcher's own hook, told apart from the abstract callback only by its parameter types;
     * it stays empty, so overriding this one by mistake gets no call for the full text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads from the stored EditText rather than from s and passes the view along, so one
        // subclass can serve several fields.
        onTextChanged(editText, editText.getText().toString());
    }
}
