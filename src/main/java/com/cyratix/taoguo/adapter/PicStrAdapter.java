/*
 * Uses the same row and the same EasyGlide call as PicAdapter, but for ValidOrderBean goods
 * images, with the list given at construction. Each row loads goods_image into iv_pic and passes
 * the same 5 and pic_none arguments.
 */
package com.cyratix.taoguo.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.ValidOrderBean;
import com.cyratix.taoguo.util.glide.EasyGlide;

import java.util.List;

public class PicStrAdapter extends BaseQuickAdapter<ValidOrderBean.GoodsImgBean, BaseViewHolder> {
    public PicStrAdapter(List<ValidOrderBean.GoodsImgBean> mGoodsImgBeans) {
        super(R.layout.layout_item_pic,mGoodsImgBeans);

    }

    @Override
    protected void convert(BaseViewHolder helper, ValidOrderBean.GoodsImgBean item) {
        EasyGlide.getInstance().showImage(5, item.goods_image, (ImageView) helper.getView(R.id.iv_pic), R.mipmap.pic_none);
    }
}
