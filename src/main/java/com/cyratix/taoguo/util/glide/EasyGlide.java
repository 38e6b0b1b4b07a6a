/*
 * Loads images from URLs into ImageViews through Glide, optionally with rounded corners and a
 * fixed size. Every public overload goes through load, which skips the request for a finishing or
 * destroyed activity, then adds placeholder, size and crop steps before into(). Rounding is done
 * by RoundTransform, after a center crop unless the view wraps its height.
 */
package com.cyratix.taoguo.util.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.UiUtil;

import java.util.Arrays;

/**
 * Image loading over Glide. Radii are in dp; a placeholder of -1 (or 0) means none.
 */
public class EasyGlide {
    private static final EasyGlide INSTANCE = new EasyGlide();

    private EasyGlide() {
    }

    public static EasyGlide getInstance() {
        return INSTANCE;
    }

    public void showImage(String url, ImageView imageView, int placeholder) {
        load(url, imageView, placeholder, null, 0, 0);
    }

    public void showImage(int radius, String url, ImageView imageView, int placeholder) {
        load(url, imageView, placeholder, new float[]{radius, radius, radius, radius}, 0, 0);
    }

    public void showImage(int radius, String url, ImageView imageView) {
        showImage(radius, url, imageView, -1);
    }

    /**
     * Corner radii top-left, top-right, bottom-left, bottom-right (dp), then width and height in
     * px (0 keeps the view's size).
     */
    public void showImageWH(String url, ImageView imageView, int topLeft, int topRight, int bottomLeft, int bottomRight, int width, int height) {
        load(url, imageView, -1, new float[]{topLeft, topRight, bottomLeft, bottomRight}, width, height);
    }

    private void load(String url, ImageView imageView, int placeholder, float[] radiiDp, int width, int height) {
        if (imageView == null) return;
        Context context = imageView.getContext();
        Activity activity = UiUtil.findActivity(context);
        // A context that is not inside an Activity, such as the application, is not checked and
        // always loads.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return;
        DrawableRequestBuilder<String> builder = Glide.with(context).load(url);
        if (placeholder > 0) {
            builder = builder.placeholder(placeholder).error(placeholder);
        }
        // A size is forced only when both dimensions are positive; otherwise Glide sizes the image
        // to the view.
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        // All four radii at 0 count as no rounding and use a plain center crop.
        if (radiiDp != null && (radiiDp[0] > 0 || radiiDp[1] > 0 || radiiDp[2] > 0 || radiiDp[3] > 0)) {
            float[] px = new float[4];
            // Converted from dp to px here, since RoundTransform works in pixels of the shown
            // size.
            for (int i = 0; i < 4; i++) px[i] = DisplayUtil.dip2px(context, radiiDp[i]);
            RoundTransform round = new RoundTransform(context, px);
            // a box that wraps its picture keeps the picture's shape; a fixed box is filled
            boolean wraps = width == 0 && imageView.getLayoutParams() != null && imageView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
            // Center crop runs first, so the corners are cut from the already cropped picture.
            builder = wraps ? builder.transform(round) : builder.transform(new CenterCrop(context), round);
        } else {
            builder = builder.centerCrop();
        }
        builder.into(imageView);
    }

    private static class RoundTransform extends BitmapTransformation {
        private final float[] radii;

        RoundTransform(Context context, float[] radii) {
            super(context);
            this.radii = radii;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The result has the source's size, not outWidth by outHeight; a pool miss returns
            // null and a new bitmap is made.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // Example: a 400 px wide source shown 200 px wide gives scale 2, so an 8 px corner
            // becomes 16 px on the source and looks 8 px once scaled down.
            float scale = (float) source.getWidth() / outWidth; // radii are for the shown size
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Path path = new Path();
            // addRoundRect takes x,y pairs clockwise: top-left, top-right, bottom-right,
            // bottom-left, hence indices 0, 1, 3, 2 from the stored order.
            path.addRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), new float[]{
                    radii[0] * scale, radii[0] * scale, radii[1] * scale, radii[1] * scale, radii[3] * scale, radii[3] * scale, radii[2] * scale, radii[2] * scale}, Path.Direction.CW);
            new Canvas(result).drawPath(path, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide puts this id in its cache key, so including the radii keeps differently
            // rounded images from sharing a cached result.
            return "EasyGlide.RoundTransform" + Arrays.toString(radii);
        }
    }
}
