/*
 * Lays out short-video cells in a grid. Each cell's width is the screen width less 18dp, divided
 * evenly across spanCount columns, and its height is that width times 15.5/11.6, so every cell has
 * the same portrait shape. Each bind shows the like count and the cover, or a default image plus a
 * marker view when the video is deleted.
 */
package com.cyratix.taoguo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.ShortVideoBean;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.glide.EasyGlide;

public class ShortVideoAdapter extends BaseQuickAdapter<ShortVideoBean, BaseViewHolder> {
    private int spanCount;
    private int height;
    private int width;
    private int space;
    private int between;


    public ShortVideoAdapter(Context context, int space, int between, int spanCount) {
        super(R.layout.item_video_layout);
        this.space = space;
        this.between = between;
        this.spanCount = spanCount;
        width = itemWidth(context);
        // Truncated to an int: a 348px width gives 348 * 15.5 / 11.6 = 465px.
        height = (int) (width * 15.5 / 11.6);
    }

    public ShortVideoAdapter(Context context, int spanCount) {
        super(R.layout.item_video_layout);
        this.spanCount = spanCount;
        width = itemWidth(context);
        height = (int) (width * 15.5 / 11.6);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShortVideoBean item) {
        // Forces the precomputed height on every bind, overriding whatever height the item layout
        // declares.
        helper.itemView.getLayoutParams().height = height;

        // Concatenating with "" turns the count into text, so the CharSequence setText is used
        // rather than the resource-id overload.
        helper.setText(R.id.tv_like, "" + item.like_count);
        ImageView view = helper.getView(R.id.iv_cover);
        ImageView ivPt = helper.getView(R.id.iv_pt);
        if (item.is_delete) {

            view.setImageResource(R.drawable.video_default);
            ivPt.setVisibility(View.VISIBLE);
        } else {
            EasyGlide.getInstance().showImage(5,item.cover, (ImageView) helper.getView(R.id.iv_cover));
            ivPt.setVisibility(View.GONE);
        }
    }

    private int itemWidth(Context context) {
        // spanCount must be non-zero; with 18dp as 54px, a 1080px screen and 2 columns gives (1080
        // - 54) / 2 = 513px.
        return (DisplayUtil.displayWidth(context) - DisplayUtil.dip2px(context, 18)) / spanCount;
    }
}
