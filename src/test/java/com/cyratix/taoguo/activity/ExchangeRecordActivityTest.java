/*
 * Robolectric tests of the exchange-record list, each run against the test server with a logged-in
 * session. Setup builds the activity and waits until the adapter holds exactly
 * `ExchangeRecordActivity.pageSize` rows. The `row` helper forces a layout so that a bound view
 * holder exists before a row's views are read. The tests cover loading the last page with its
 * end-of-list marker, and the screen a row opens.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRecordActivityTest {
    private ExchangeRecordActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
        activity = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        rv = activity.findViewById(R.id.rv);
        // The wait matches `pageSize` exactly, so every test starts with a full first page.
        // `row(9)` later needs that page to hold at least ten rows.
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == ExchangeRecordActivity.pageSize);
    }

    /**
     * `scrollToPosition` only requests a layout. Measuring and laying out at the current size runs
     * that layout at once, so `findViewHolderForAdapterPosition` returns a bound holder instead of
     * null.
     */
    private View row(int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scrollingToTheEndLoadsTheLastPageAndMarksIt() {
        assertEquals(View.GONE, row(9).findViewById(R.id.iv_no_more).getVisibility());
        // Scrolling far past the bottom reaches the last loaded row and starts the next page. A
        // total of 12 means the second page is short, which marks it as the last one.
        rv.scrollBy(0, 100000);
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 12);
        View last = row(11);
        assertEquals(View.VISIBLE, last.findViewById(R.id.iv_no_more).getVisibility());
        assertEquals("兑换单号：PO20012", ((TextView) last.findViewById(R.id.tv_order)).getText().toString());
        // Only the final row carries the no-more marker. Row 10 is on the same last page but does
        // not show it.
        assertEquals(View.GONE, row(10).findViewById(R.id.iv_no_more).getVisibility());
    }

    @Test
    public void aRowOpensItsExchangeDetail() {
        View first = row(0);
        assertEquals("保温购物袋", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("合计300积分", ((TextView) first.findViewById(R.id.tv_total)).getText().toString());
        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedBagDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first row's goods id goes into the detail intent as a string.
        assertEquals("1", next.getStringExtra("goods_id"));
    }
}
