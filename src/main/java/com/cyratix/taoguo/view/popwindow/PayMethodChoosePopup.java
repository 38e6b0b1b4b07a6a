/*
 * A bottom sheet listing payment methods, each row with a name and a radio button. The chosen
 * index lives in one field that the adapter reads when binding rows and writes on each tap.
 * Confirm reads the same field to pick the pay_code it passes on.
 */
package com.cyratix.taoguo.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.view.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the payment methods; the first is chosen until another is tapped. 确认支付 closes the
 * popup and hands the chosen pay_code to the listener.
 */
public class PayMethodChoosePopup extends BottomPopupView {

    public interface OnSelectListener {
        void confirm(String payCode);
    }

    private final List<PayMethodBean> list;
    private OnSelectListener listener;
    /**
     * Index into list of the chosen method; it starts at 0, so the first method is chosen until a
     * row is tapped.
     */
    private int selected;

    public PayMethodChoosePopup(Context context, List<PayMethodBean> list) {
        super(context);
        // A null list becomes an empty one, so the adapter and the confirm check never see null.
        this.list = list == null ? new ArrayList<>() : list;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_pay_method;
    }

    @Override
    protected void onCreate() {
        RecyclerView rv = findViewById(R.id.rv_pay_method);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new Adapter());
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Without this guard, list.get(selected) would throw on an empty list. The sheet stays
            // open after the toast.
            if (list.isEmpty()) {
                UiUtil.showToast(getContext(), "暂无可用的支付方式");
                return;
            }
            dismiss();
            // With no listener set, confirming only closes the sheet.
            if (listener != null) listener.confirm(list.get(selected).pay_code);
        });
    }

    /**
     * Rows are rebound from list and selected, so a radio is checked only when its position equals
     * selected.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_method, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_pay_name)).setText(list.get(position).name);
            ((RadioButton) holder.itemView.findViewById(R.id.rb_pay_check)).setChecked(position == selected);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time from the holder, not taken from the bind call,
                // so the value matches the row as it stands now.
                selected = holder.getAdapterPosition();
                // Rebinds every row so the previously checked radio is cleared and only the tapped
                // one shows checked.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
