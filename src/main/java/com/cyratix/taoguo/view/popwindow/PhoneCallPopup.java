/*
 * A dialog that shows a phone number; confirm closes it and opens the dialer with that number. The
 * static dial helper is shared within the package, so other popups can open the dialer without
 * showing this one.
 */
package com.cyratix.taoguo.view.popwindow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.view.xpopup.core.CenterPopupView;

/** Shows a phone number; 呼叫 opens the dialer with it. */
public class PhoneCallPopup extends CenterPopupView {
    private final String phone;

    public PhoneCallPopup(Context context, String phone) {
        super(context);
        this.phone = phone;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_phone_call;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_phone)).setText(phone);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            dial(getContext(), phone);
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed.
     */
    static void dial(Context context, String phone) {
        try {
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (ActivityNotFoundException e) {
            UiUtil.showToast(context, "您的设备没有拨打电话的功能");
        }
    }
}
