/*
 * A dialog that asks for the payment password. An empty field after trimming shows a toast and
 * keeps the dialog open; otherwise the dialog closes and passes the trimmed text to the callback.
 */
package com.cyratix.taoguo.view.popwindow;

import android.content.Context;
import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.view.xpopup.core.CenterPopupView;

/** Asks for the coin payment password and hands it to the callback. */
public class PayPwdPopup extends CenterPopupView {

    public interface Callback {
        void onPushComment(String pwd);
    }

    private Callback callback;

    public PayPwdPopup(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_pay_pwd;
    }

    @Override
    protected void onCreate() {
        final EditText et = findViewById(R.id.et_pay_pwd);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Trimming removes leading and trailing spaces from what was typed before the
            // emptiness check and before it is handed on.
            String pwd = et.getText().toString().trim();
            if (pwd.isEmpty()) {
                UiUtil.showToast(getContext(), "请输入支付密码");
                return;
            }
            dismiss();
            if (callback != null) callback.onPushComment(pwd);
        });
    }
}
