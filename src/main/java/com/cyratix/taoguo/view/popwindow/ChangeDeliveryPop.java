/*
 * A confirmation dialog for switching delivery mode. The mode key is turned into a readable name
 * for the message. Cancel only closes the dialog, while confirm closes it and passes the unchanged
 * key to the listener.
 */
package com.cyratix.taoguo.view.popwindow;

import android.content.Context;
import android.widget.TextView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.view.xpopup.core.CenterPopupView;

/**
 * Tells that some goods do not support the delivery mode tapped and asks whether to switch to it
 * anyway; confirming hands that mode key to the listener.
 */
public class ChangeDeliveryPop extends CenterPopupView {

    public interface ChooseMethodListener {
        void onSelect(String mode);
    }

    private final String mode;
    private ChooseMethodListener listener;

    public ChangeDeliveryPop(Context context, String targetMode) {
        super(context);
        this.mode = targetMode;
    }

    public void setSelectListener(ChooseMethodListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_change_delivery;
    }

    @Override
    protected void onCreate() {
        // The same name fills both places in the sentence; for is_community it reads
        // 部分商品不支持小区自提，确定切换为小区自提吗？.
        String name = modeName(mode);
        ((TextView) findViewById(R.id.tv_content)).setText("部分商品不支持" + name + "，确定切换为" + name + "吗？");
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            // With no listener set, confirming only closes the dialog.
            if (listener != null) listener.onSelect(mode);
        });
    }

    /**
     * Maps each known key to its label. Any other key, null included, falls back to 该配送方式, since
     * equals is called on the literal.
     */
    private static String modeName(String mode) {
        if ("isnot_dlyp".equals(mode)) return "快递";
        if ("is_dlyp".equals(mode)) return "平台自提";
        if ("is_community".equals(mode)) return "小区自提";
        if ("is_talls".equals(mode)) return "档口自提";
        return "该配送方式";
    }
}
