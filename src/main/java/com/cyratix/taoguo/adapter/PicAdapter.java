/*
 * Binds each GoodImageInfo to a layout_item_pic row by loading its goods_image into iv_pic through
 * EasyGlide, passing 5 and pic_none along with it. The constructor sets only the layout, so the
 * data is supplied later.
 */
package com.cyratix.taoguo.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.GoodImageInfo;
import com.cyratix.taoguo.util.glide.EasyGlide;

public class PicAdapter extends BaseQuickAdapter<GoodImageInfo, BaseViewHolder> {

    public PicAdapter() {
        super(R.layout.layout_item_pic);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodImageInfo item) {
        EasyGlide.getInstance().showImage(5, item.goods_image, (ImageView) helper.getView(R.id.iv_pic), R.mipmap.pic_none);
    }
}
