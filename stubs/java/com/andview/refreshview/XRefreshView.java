// Stand-in for XRefreshView (com.andview.refreshview.XRefreshView), written from this app's
// callers: a layout around one content view that refreshes when pulled down past its header.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends FrameLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        /**
         * This stub never calls onLoadMore, since it handles only pull-down; XRefreshView also
         * calls it when the user pulls up at the bottom to load more.
         */
        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    private View content, header, emptyView;
    private XRefreshViewListener listener;
    private final int touchSlop;
    private float downY, startY;
    private boolean pulling, refreshing, ready;
    private int offset;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    /** The header must implement IHeaderCallBack; it sits above the content and shows as it is pulled. */
    public void setCustomHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyOffset();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** Takes the view out of its parent; enableEmptyView(true) shows it in place of the content. */
    public void setEmptyView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        emptyView = view;
    }

    public void enableEmptyView(boolean enable) {
        if (emptyView == null) {
            return;
        }
        if (enable && emptyView.getParent() == null) {
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (!enable && emptyView.getParent() == this) {
            removeView(emptyView);
        }
        if (content != null) {
            content.setVisibility(enable ? GONE : VISIBLE);
        }
        applyOffset();
    }

    public void stopRefresh() {
        stopRefresh(true);
    }

    public void stopRefresh(boolean success) {
        if (refreshing && header != null) {
            ((IHeaderCallBack) header).onStateFinish(success);
        }
        refreshing = false;
        moveTo(0);
    }

    private View target() {
        return emptyView != null && emptyView.getParent() == this ? emptyView : content;
    }

    private int threshold() {
        int h = header == null ? 0 : header.getHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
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
                View t = target();
                if (!pulling && !refreshing && y - downY > touchSlop && (t == null || !t.canScrollVertically(-1))) {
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
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        if (listener != null) {
            // The direction is always 1f in this stub, because it handles only pull-down;
            // XRefreshView also handles pulling up at the bottom.
            listener.onRelease(1f);
        }
        if (offset < threshold()) {
            moveTo(0);
            return;
        }
        refreshing = true;
        moveTo(threshold());
        if (header != null) {
            ((IHeaderCallBack) header).onStateRefreshing();
        }
        if (listener != null) {
            listener.onRefresh();
            listener.onRefresh(true);
        }
    }

    private void moveTo(int newOffset) {
        if (newOffset == offset) {
            return;
        }
        int th = threshold();
        if (header != null && !refreshing) {
            boolean nowReady = pulling && newOffset >= th;
            if ((offset == 0 && newOffset > 0) || nowReady != ready) {
                ready = nowReady;
                if (ready) {
                    ((IHeaderCallBack) header).onStateReady();
                } else {
                    ((IHeaderCallBack) header).onStateNormal();
                }
            }
        }
        offset = newOffset;
        applyOffset();
        if (listener != null) {
            listener.onHeaderMove(offset / (double) th, offset);
        }
    }

    private void applyOffset() {
        if (header != null) {
            header.setTranslationY(offset - header.getHeight());
        }
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (emptyView != null) {
            emptyView.setTranslationY(offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }
}
