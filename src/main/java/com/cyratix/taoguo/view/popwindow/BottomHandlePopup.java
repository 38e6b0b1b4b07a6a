/*
 * A bottom sheet that builds one 50dp row for each title passed in, plus the layout's cancel
 * button. Every tap closes the sheet. Only for the customer-service type does a row tap do more:
 * row 0 opens the online chat and row 1 dials the service number through PhoneCallPopup.dial.
 */
package com.cyratix.taoguo.view.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.QiYuKeFuUtil;
import com.cyratix.taoguo.view.xpopup.core.BottomPopupView;

import java.util.List;

/**
 * A bottom action sheet of the given titles plus 取消. Type 1 is customer service: the first
 * entry opens the online chat, the second calls the service phone.
 */
public class BottomHandlePopup extends BottomPopupView {
    public static final int TYPE_CUSTOMER_SERVICE = 1;

    private final List<String> items;
    private final int type;

    public BottomHandlePopup(Context context, List<String> items, int type) {
        super(context);
        this.items = items;
        this.type = type;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bottom_handle;
    }

    @Override
    protected void onCreate() {
        LinearLayout ll = findViewById(R.id.ll_items);
        // The row order in items decides what each index does in onItem.
        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(items.get(i));
            tv.setTextSize(16);
            tv.setTextColor(0xFF333333);
            tv.setGravity(Gravity.CENTER);
            final int index = i;
            tv.setOnClickListener(v -> {
                // The sheet closes before acting, and the action uses the view's context, which is
                // still available after dismissal.
                dismiss();
                onItem(index);
            });
            ll.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 50)));
        }
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    private void onItem(int index) {
        // Any other type only closes the sheet, and rows from index 2 on do nothing even for
        // customer service.
        if (type != TYPE_CUSTOMER_SERVICE) return;
        Context context = getContext();
        if (index == 0) {
            QiYuKeFuUtil.consultService(context);
        } else if (index == 1) {
            PhoneCallPopup.dial(context, context.getString(R.string.service_phone));
        }
    }
}
