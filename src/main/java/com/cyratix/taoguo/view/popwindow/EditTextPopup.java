/*
 * A dialog for editing a remark. The field is capped at maxLen characters and a counter shows the
 * current length out of that cap. Confirm closes the dialog and passes the trimmed text, even when
 * it is empty, to the callback.
 */
package com.cyratix.taoguo.view.popwindow;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.view.xpopup.core.CenterPopupView;

/** Edits a remark of at most maxLen characters, starting from the given text. */
public class EditTextPopup extends CenterPopupView {

    public interface Callback {
        void onPushComment(String text);
    }

    private final String text;
    private final int maxLen;
    private Callback callback;

    public EditTextPopup(Context context, String text, int maxLen) {
        super(context);
        this.text = text == null ? "" : text;
        this.maxLen = maxLen;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_edit_text;
    }

    @Override
    protected void onCreate() {
        final EditText et = findViewById(R.id.et_content);
        final TextView count = findViewById(R.id.tv_count);
        // This replaces any filters set on the field in the layout, so maxLen is the only cap.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        // The watcher is added before the initial setText so the counter is correct from the
        // start; with maxLen 50 and a 12-character remark it shows 12/50.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int c, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                count.setText(s.length() + "/" + maxLen);
            }
        });
        // Text longer than the cap is cut to its first maxLen characters; a 60-character remark
        // with maxLen 50 keeps 50 and the counter reads 50/50.
        et.setText(text.length() > maxLen ? text.substring(0, maxLen) : text);
        // Puts the cursor at the end of the prefilled text.
        et.setSelection(et.getText().length());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onPushComment(et.getText().toString().trim());
        });
    }
}
