// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), written
// from this app's callers: a layout around one content view that refreshes when pulled down past
// a text header. Pull-up loading is not part of it (every caller turns it off).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private View content;
    private final TextView header;
    private final int headerHeight, touchSlop;
    private OnRefreshListener listener;
    private float downY, startY;
    private boolean pulling, refreshing;
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        moveTo(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        // no pull-up loading in this stand-in
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        // no pull-up loading in this stand-in
    }

    public void setEnableOverScrollDrag(boolean enabled) {
        // the content follows the finger only while pulling to refresh
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    /**
     * The success flag is ignored here, so the header just slides away. In the library, the flag
     * is passed on to the header, which can show a failed state before it closes.
     */
    public void finishRefresh(boolean success) {
        refreshing = false;
        moveTo(0);
    }

    public void finishLoadMore(boolean success) {
        // never loading more (see setEnableLoadMore)
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && y - downY > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                    pulling = true;
                    startY = y;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    moveTo((int) Math.max(0, (y - startY) / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (offset >= headerHeight) {
                        refreshing = true;
                        moveTo(headerHeight);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        moveTo(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        header.setText(refreshing ? "正在刷新..." : offset >= headerHeight ? "释放立即刷新" : "下拉可以刷新");
        header.setTranslationY(offset - headerHeight);
        if (content != null) {
            content.setTranslationY(offset);
        }
    }
}
