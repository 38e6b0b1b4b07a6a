/*
 * Shows point-exchange records stored as JSONObjects, one row per record. update replaces the list
 * and clears the last-page flag. add appends a page and sets the flag when that page is shorter
 * than ExchangeRecordActivity.pageSize. While the flag is set, the final row shows the no-more
 * image and bottom spacer. Tapping a row opens RedBagDetailActivity with the record's goods id.
 */
package com.cyratix.taoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.ExchangeRecordActivity;
import com.cyratix.taoguo.activity.RedBagDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExchangeRecordAdapter extends BaseRecyclerAdapter<ExchangeRecordAdapter.ViewHolder> {
    private Context context;
    /**
     * update stores the caller's list itself, so later add calls append into that same list.
     * Elements must be JSONObjects, or the cast in onBindViewHolder fails.
     */
    public List<JSONObject> data = new ArrayList<>();
    private boolean isLastPage = false;

    public ExchangeRecordAdapter(Context context) {
        this.context = context;
    }

    public void update(ArrayList data) {
        isLastPage = false;
        this.data = data;
        notifyDataSetChanged();
    }

    public void add(ArrayList data) {
        // A short page marks the end. For example, with pageSize 10, a page of 7 records sets the
        // flag, while a full page of 10 leaves it false.
        isLastPage = data.size() < ExchangeRecordActivity.pageSize;
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.exchange_record_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, boolean isItem) {
        final JSONObject object = data.get(position);

        // optString gives "" and optInt gives 0 for missing keys, so an incomplete record still
        // binds.
        final String id = object.optString("point_goodsid");
        String title = object.optString("point_goodsname");
        String price = object.optString("pgoods_price");
        String order = object.optString("point_ordersn");
        String pic = object.optString("pgoods_image");

        int count = object.optInt("point_goodsnum", 0);
        int desc = object.optInt("point_goodspoints", 0);
        int total = object.optInt("point_goodspoints_all", 0);


        holder.tv_order.setText("兑换单号：" + order);
        holder.tv_title.setText(title);
        holder.tv_origin.setText("¥" + price);
        // The strike-through is set on the view's paint and stays with the view. It is set again
        // on every bind, so recycled rows stay consistent.
        holder.tv_origin.getPaint().setStrikeThruText(true);
        holder.tv_desc.setText(desc + "积分");
        holder.tv_count.setText("数量：" + count);
        holder.tv_total.setText("合计" + total + "积分");
        Glide.with(context).load(pic).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_pic);

        // Only the final row, and only after a short page, shows the no-more image. All other rows
        // hide it, undoing what a recycled view may carry.
        if (isLastPage && position == data.size() - 1) {
            holder.iv_no_more.setVisibility(View.VISIBLE);
        } else {
            holder.iv_no_more.setVisibility(View.GONE);
        }
        // The bottom spacer always matches the no-more image's visibility.
        if (holder.iv_no_more.getVisibility() == View.GONE) {
            holder.v_bottom.setVisibility(View.GONE);
        } else {
            holder.v_bottom.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id captured at bind time is the one sent, so the click opens the record that
                // row showed when it was bound.
                Intent intent = new Intent(context, RedBagDetailActivity.class);
                intent.putExtra("goods_id", id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getAdapterItemCount() {
        return data.size();
    }

    /**
     * Each view is looked up once when the holder is created and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_origin, tv_desc, tv_count, tv_total, tv_order;
        ImageView iv_no_more, iv_pic;
        View v_bottom;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_origin = itemView.findViewById(R.id.tv_origin);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_order = itemView.findViewById(R.id.tv_order);
            iv_no_more = itemView.findViewById(R.id.iv_no_more);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            v_bottom = itemView.findViewById(R.id.v_bottom);
        }
    }
}
