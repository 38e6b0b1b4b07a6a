/*
 * A dialog with name and phone fields filled from the given values. Confirm trims both fields and
 * checks them in order; an empty one shows a toast and keeps the dialog open. When both are
 * filled, it closes and passes the trimmed values to the callback.
 */
package com.cyratix.taoguo.view.popwindow;

import android.content.Context;
import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.view.xpopup.core.CenterPopupView;

/** Edits the receiver's name and phone for a community pickup. */
public class CommunityEditInfoPopup extends CenterPopupView {

    public interface Callback {
        void onInputConfirm(String name, String phone);
    }

    private final String name, phone;
    private Callback callback;

    public CommunityEditInfoPopup(Context context, String name, String phone) {
        super(context);
        // Null values become empty strings so setText in onCreate shows an empty field.
        this.name = name == null ? "" : name;
        this.phone = phone == null ? "" : phone;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_community_edit_info;
    }

    @Override
    protected void onCreate() {
        final EditText etName = findViewById(R.id.et_name);
        final EditText etPhone = findViewById(R.id.et_phone);
        etName.setText(name);
        etPhone.setText(phone);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            String n = etName.getText().toString().trim();
            String p = etPhone.getText().toString().trim();
            // The name is checked first, so with both fields empty only the name toast shows. Only
            // emptiness is checked; the phone's format is not.
            if (n.isEmpty()) {
                UiUtil.showToast(getContext(), "请填写收货人姓名");
                return;
            }
            if (p.isEmpty()) {
                UiUtil.showToast(getContext(), "请填写收货人手机号");
                return;
            }
            dismiss();
            if (callback != null) callback.onInputConfirm(n, p);
        });
    }
}
