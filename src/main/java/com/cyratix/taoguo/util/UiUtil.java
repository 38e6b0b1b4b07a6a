/*
 * Shared UI helpers: toasts, a per-activity loading dialog, button dialogs, labelled names,
 * tinting, shared-image transitions, round bitmap crops and a fly-to animation. The dialog and
 * animation helpers first resolve the hosting Activity with findActivity and skip the work when it
 * is finishing or destroyed. The loading dialog lives in LOADINGS, keyed by activity: showLoading
 * creates or reuses it, hideLoading removes and dismisses it, and the dialog's dismiss listener
 * removes it only if it is still the stored one.
 */
package com.cyratix.taoguo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.cyratix.taoguo.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

public class UiUtil {
    /** One loading dialog per screen. */
    private static final Map<Activity, Dialog> LOADINGS = new WeakHashMap<>();

    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        // The application context keeps the toast from holding a reference to a screen that may
        // close.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLoading(Context context) {
        showLoading(context, null);
    }

    public static void showLoading(Context context, String msg) {
        final Activity activity = findActivity(context);
        // A finishing or destroyed activity cannot host a new dialog window, so the call does
        // nothing.
        if (!isAlive(activity)) return;
        // A second call while the dialog exists only updates its message and shows it again if it
        // was hidden.
        Dialog dialog = LOADINGS.get(activity);
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setCanceledOnTouchOutside(false);
            final Dialog d = dialog;
            dialog.setOnDismissListener(di -> {
                // Checks identity because hideLoading removes the entry before dismissing, and a
                // later showLoading may already have stored a new dialog for the same activity,
                // which must stay.
                if (LOADINGS.get(activity) == d) LOADINGS.remove(activity);
            });
            LOADINGS.put(activity, dialog);
        }
        TextView tv = dialog.findViewById(R.id.tv_loading_msg);
        // A null or empty message falls back to the default loading text.
        tv.setText(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        if (!dialog.isShowing()) dialog.show();
    }

    public static void hideLoading(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) return;
        // Removing before dismissing means the next showLoading builds a fresh dialog even if this
        // dismiss fails.
        Dialog dialog = LOADINGS.remove(activity);
        // Dismissing after the activity is destroyed can throw because its window is gone, so that
        // case only drops the map entry.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window is already gone
            }
        }
    }

    /**
     * A message dialog with one button per title; button i runs listeners[i] (if any) and closes
     * the dialog. colorFlags[i] == 1 draws button i in the main colour, 0 in grey; without a flag
     * the last button is the main one. A non-null contentView is shown under the message.
     */
    public static Dialog showButtonMessage(Context context, String title, String msg, View contentView, int[] colorFlags, String[] btnTitles, View.OnClickListener... listeners) {
        Activity activity = findActivity(context);
        if (!isAlive(activity)) return null;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_button_message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
        TextView tvMsg = dialog.findViewById(R.id.tv_dialog_msg);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        tvMsg.setText(msg);
        if (contentView != null) {
            FrameLayout fl = dialog.findViewById(R.id.fl_dialog_content);
            // A view can have only one parent, and addView throws if it still has one, so a
            // content view taken from another layout is detached first.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            fl.addView(contentView);
            fl.setVisibility(View.VISIBLE);
        }
        LinearLayout buttons = dialog.findViewById(R.id.ll_dialog_buttons);
        // Null titles give a dialog with no buttons at all.
        int count = btnTitles == null ? 0 : btnTitles.length;
        int main = ContextCompat.getColor(activity, R.color.colorPrimary);
        int grey = ContextCompat.getColor(activity, R.color.colorFontGray4);
        for (int i = 0; i < count; i++) {
            TextView btn = new TextView(activity);
            btn.setText(btnTitles[i]);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(15);
            // Example: titles {"No", "Yes"} with no flags make "Yes" the main colour; flags {1}
            // with two titles make both main, since button 1 has no flag and is the last.
            boolean isMain = colorFlags != null && i < colorFlags.length ? colorFlags[i] == 1 : i == count - 1;
            btn.setTextColor(isMain ? main : grey);
            int h = DisplayUtil.dip2px(activity, 48);
            // Width 0 with weight 1 gives each button an equal share of the row, 48 dp tall.
            buttons.addView(btn, new LinearLayout.LayoutParams(0, h, 1));
            final View.OnClickListener l = listeners != null && i < listeners.length ? listeners[i] : null;
            btn.setOnClickListener(v -> {
                // Every button closes the dialog first, then runs its listener if one was given.
                dialog.dismiss();
                if (l != null) l.onClick(v);
            });
        }
        dialog.show();
        return dialog;
    }

    public static Dialog showButtonMessageSetting(Context context, String title, String msg, View contentView, String[] btnTitles, View.OnClickListener... listeners) {
        // Passes no colour flags, so only the last button uses the main colour.
        return showButtonMessage(context, title, msg, contentView, null, btnTitles, listeners);
    }

    /** The sign-in result: the day signed and, when the answer has them, points and days. */
    public static void showSign(Context context, JSONObject data) {
        StringBuilder sb = new StringBuilder();
        // "time" is in seconds, hence the multiplication by 1000 below; a missing value reads as 0
        // and leaves out the date line.
        long time = data == null ? 0 : data.optLong("time");
        if (time > 0) {
            sb.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000))).append(" 签到成功");
        }
        if (data != null && data.optInt("points") > 0) {
            // A newline is added only when a line already exists, so points alone give a single
            // line with no leading break.
            sb.append(sb.length() > 0 ? "\n" : "").append("获得").append(data.optInt("points")).append("积分");
        }
        if (data != null && data.optInt("sign_days") > 0) {
            sb.append(sb.length() > 0 ? "\n" : "").append("已连续签到").append(data.optInt("sign_days")).append("天");
        }
        // With no date, points or days the message is empty and its text view is hidden, leaving
        // the title and one main-colour button.
        showButtonMessage(context, "签到成功", sb.toString(), null, new int[]{1}, new String[]{"知道了"});
    }

    /** Name with the grade as a label in front of it. */
    public static void setTagName(TextView textView, String grade, String name) {
        setTagName(textView, grade, name, null);
    }

    /** Name with the grade label and then extraTag as a second label in front of it. */
    public static void setTagName(TextView textView, String grade, String name, String extraTag) {
        String g = isBlank(grade) ? "" : grade;
        String e = isBlank(extraTag) ? "" : extraTag;
        String n = name == null ? "" : name;
        // The tags are plain text at the front of the string, grade first, then the extra tag,
        // then the name; the spans then style those ranges.
        SpannableString ss = new SpannableString(g + e + n);
        if (!g.isEmpty()) {
            ss = SpannableUtil.getHeadTagSpan(ss, g, "#2DB55D", "#FFFFFF", 11, 0, 0, 0);
        }
        if (!e.isEmpty()) {
            // The extra tag starts where the grade text ends, so g.length() is its offset, which
            // is 0 when there is no grade.
            ss = SpannableUtil.getHeadTagSpan(ss, e, "#FF8A00", "#FFFFFF", 11, 0, 0, g.length());
        }
        textView.setText(ss);
    }

    private static boolean isBlank(String s) {
        // The literal text "null" counts as blank, matching what a null looks like once turned
        // into a string.
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    public static void setTintDrwable(ImageView imageView, String color) {
        if (imageView == null || TextUtils.isEmpty(color)) return;
        // SRC_IN keeps the image's alpha and replaces its colours with the given one; a badly
        // formed colour string makes Color.parseColor throw IllegalArgumentException.
        imageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
    }

    /** Starts the activity; from an Activity the image moves into the new screen (shared element "goods_image"). */
    public static void startActivityByImageMove(Context context, Intent intent, ImageView imageView) {
        Activity activity = findActivity(context);
        if (activity != null && imageView != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "goods_image");
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        } else {
            // Starting from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK;
            // this branch also runs when imageView is null.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** A round crop of the bitmap, sizeDp across (0: the bitmap's shorter side). */
    public static Bitmap getIconCircleBitmap(Context context, Bitmap bitmap, int sizeDp) {
        // Example: a 200×100 bitmap with sizeDp 0 gives side 100 and scale 1, and the translate of
        // (-50, 0) below centres it, so the circle shows the middle 100 px.
        int side = sizeDp > 0 ? DisplayUtil.dip2px(context, sizeDp) : Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scales the shorter side to the output size so the circle is fully covered without
        // stretching.
        float scale = (float) side / Math.min(bitmap.getWidth(), bitmap.getHeight());
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setScale(scale, scale);
        m.postTranslate((side - bitmap.getWidth() * scale) / 2f, (side - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return out;
    }

    /**
     * Flies the bitmap along a parabola from the centre of from to the centre of to, over the
     * activity's content. The flying view stays in place at the end; the listener gets it.
     */
    public static void startAnim(Context context, ImageView from, View to, Bitmap bitmap, int duration, PaoWuXianAnimator.onPaoWuXianEndListener listener) {
        Activity activity = findActivity(context);
        if (!isAlive(activity) || from == null || to == null) return;
        ViewGroup root = activity.findViewById(android.R.id.content);
        ImageView fly = new ImageView(activity);
        fly.setImageBitmap(bitmap);
        // The flying view is 40 dp square; half that size is subtracted below so its centre, not
        // its corner, sits on each point.
        int size = DisplayUtil.dip2px(activity, 40);
        root.addView(fly, new FrameLayout.LayoutParams(size, size));
        int[] rootLoc = new int[2], fromLoc = new int[2], toLoc = new int[2];
        // Window positions minus the root's own position give coordinates inside the content view,
        // which the translations below use.
        root.getLocationInWindow(rootLoc);
        from.getLocationInWindow(fromLoc);
        to.getLocationInWindow(toLoc);
        float sx = fromLoc[0] - rootLoc[0] + from.getWidth() / 2f - size / 2f;
        float sy = fromLoc[1] - rootLoc[1] + from.getHeight() / 2f - size / 2f;
        float ex = toLoc[0] - rootLoc[0] + to.getWidth() / 2f - size / 2f;
        float ey = toLoc[1] - rootLoc[1] + to.getHeight() / 2f - size / 2f;
        fly.setTranslationX(sx);
        fly.setTranslationY(sy);
        PaoWuXianAnimator animator = new PaoWuXianAnimator(fly, sx, sy, ex, ey, duration);
        animator.setListener(listener);
        animator.start();
    }

    public static Activity findActivity(Context context) {
        // Walks down the wrapper chain, so a themed or otherwise wrapped context still finds its
        // Activity; an application context ends at a base that is not a wrapper and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
