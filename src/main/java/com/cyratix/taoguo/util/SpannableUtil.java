/*
 * Builds SpannableStrings with one style span over a character range: size in dip, foreground or
 * background colour, strikethrough, horizontal scale, subscript, typeface family or style. String
 * overloads wrap the text in a new SpannableString. SpannableString overloads add the span to the
 * given object and return it, so several styles can be stacked on one string. getHeadTagSpan
 * combines a size span with RoundBackgroundColorSpan to draw a leading tag. Ranges are not checked
 * here; setSpan rejects a range outside the text.
 */
package com.cyratix.taoguo.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.TypefaceSpan;

public class SpannableUtil {

    public static SpannableString getSizeSpan(String text, int start,
                                              int end, int sizeDP) {
        SpannableString ss = new SpannableString(text);
        // The true flag reads sizeDP as density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan sizespan = new AbsoluteSizeSpan(sizeDP, true);
        ss.setSpan(sizespan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Adds to the passed string instead of copying it; the return value is the same object.
     */
    public static SpannableString getSizeSpan(SpannableString ss, int start,
                                              int end, int sizeDP) {
        AbsoluteSizeSpan sizespan = new AbsoluteSizeSpan(sizeDP, true);
        ss.setSpan(sizespan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * color is any string Color.parseColor accepts, such as "#FF5000"; an unknown value throws
     * IllegalArgumentException.
     */
    public static SpannableString getFontColorSpan(String text, int start,
                                                   int end, String color) {
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan colorspan = new ForegroundColorSpan(
                Color.parseColor(color));
        ss.setSpan(colorspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    public static SpannableString getFontColorSpan(SpannableString ss,
                                                   int start, int end, String color) {
        ForegroundColorSpan colorspan = new ForegroundColorSpan(
                Color.parseColor(color));
        ss.setSpan(colorspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString getBackGroundColorSpan(String text,
                                                         int start, int end, String color) {
        SpannableString ss = new SpannableString(text);
        BackgroundColorSpan bgColorspan = new BackgroundColorSpan(
                Color.parseColor(color));
        ss.setSpan(bgColorspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString getDeleteLineSpan(String text, int start,
                                                    int end) {
        SpannableString ss = new SpannableString(text);
        StrikethroughSpan delspan = new StrikethroughSpan();
        ss.setSpan(delspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * proportion scales glyph width only; 0.5 draws the range at half width and normal height.
     */
    public static SpannableString getScaleSpan(String text, int start, int end, float proportion) {
        SpannableString ss = new SpannableString(text);
        ScaleXSpan scaleSpan = new ScaleXSpan(proportion);
        ss.setSpan(scaleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * SubscriptSpan lowers the baseline of the range; the text size is unchanged.
     */
    public static SpannableString getSubscriptSpan(String text, int start,
                                                   int end) {
        SpannableString ss = new SpannableString(text);
        SubscriptSpan subscriptSpan = new SubscriptSpan();
        ss.setSpan(subscriptSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * @param text
     * @param start
     * @param end
     * @param roman
     *            font family name
     * @return
     */
    public static SpannableString getTypeFaceSpan(String text, int start,
                                                  int end, String roman) {
        SpannableString ss = new SpannableString(text);
        TypefaceSpan typefaceSpan = new TypefaceSpan(roman);
        ss.setSpan(typefaceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Change pieces of the text style
     *
     * @param text
     * @param start
     * @param end
     * @param style
     *            Typeface.BOLD, Typeface.ITALIC
     * @return
     */
    public static SpannableString getStyleSpan(String text, int start,
                                               int end, int style) {
        // style takes the Typeface style constants; BOLD_ITALIC applies both.
        SpannableString ss = new SpannableString(text);
        StyleSpan styleSpan = new StyleSpan(style);
        ss.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Add delete line
     *
     * @param text
     * @return
     */
    public static SpannableString getStrikethroughSpan(String text) {
        // Covers the whole text with INCLUSIVE_EXCLUSIVE, unlike the other helpers; that flag also
        // accepts the zero-length span an empty string produces.
        SpannableString ss = new SpannableString(text);
        StrikethroughSpan delspan = new StrikethroughSpan();
        ss.setSpan(delspan, 0, ss.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 设置前缀标签
     * @param text 标题
     * @param tag 标签名称
     * @param bg_color 标签背景色
     * @param text_color 标签文本颜色
     * @param text_size 标签文本大小
     * @param marginTop 标签与文字顶部间距
     * @param marginBottom 标签与文字底部间距
     * @return
     */
    public static SpannableString getHeadTagSpan(String text, String tag, String bg_color, String text_color, int text_size, int  marginTop, int marginBottom){
        // text is expected to begin with tag: the first tag.length() characters get text_size and
        // the rounded background. For example, text "NEW Apple" with tag "NEW" styles characters 0
        // to 3. An empty tag, or the literal string "null", returns the text unstyled.
        SpannableString spannableString;
        if (!TextUtils.isEmpty(tag)&&!"null".equals(tag)) {
            spannableString = SpannableUtil.getSizeSpan(text, 0, tag.length(), text_size);
            RoundBackgroundColorSpan bgColorSpan = new RoundBackgroundColorSpan(Color.parseColor(bg_color), Color.parseColor(text_color),marginTop,marginBottom);
            spannableString.setSpan(bgColorSpan, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            spannableString = new SpannableString(text);
        }
        return spannableString;
    }

    /**
     * Works like the method above, but the tag sits at start, so the styled range runs from start
     * to start+tag.length(); for example, start 4 with tag "HOT" styles characters 4 to 7. With a
     * tag, the passed spannable itself is modified and returned; without one, a new
     * SpannableString is built from it.
     */
    public static SpannableString getHeadTagSpan(SpannableString e_name_spannable, String tag, String bg_color, String text_color, int text_size, int  marginTop, int marginBottom, int start){
        SpannableString spannableString;
        if (!TextUtils.isEmpty(tag)&&!"null".equals(tag)) {
            spannableString = SpannableUtil.getSizeSpan(e_name_spannable, start, tag.length()+start, text_size);
            RoundBackgroundColorSpan bgColorSpan = new RoundBackgroundColorSpan(Color.parseColor(bg_color), Color.parseColor(text_color),marginTop,marginBottom);
            spannableString.setSpan(bgColorSpan, start, tag.length()+start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            spannableString = new SpannableString(e_name_spannable);
        }
        return spannableString;
    }
}
