/*
 * Drives the browsing-history screen against the test server and checks the list, its day
 * grouping, the edit-and-delete mode and the add-to-cart action. Every test starts from the same
 * seed, with six tracks and a cart badge of 3. Assertions read both the screen and the server's
 * state, so each change is checked on both sides. row() works only for positions the RecyclerView
 * has laid out, so tests scroll and wait before they read a row further down.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitForAnswers;
import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTracksActivityTest {
    private ShopServer server;
    private MyTracksActivity activity;
    private RecyclerView rv;
    private TextView badge;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login();
        activity = Robolectric.buildActivity(MyTracksActivity.class).setup().get();
        rv = activity.findViewById(R.id.rv);
        badge = activity.findViewById(R.id.tv_car_num);
        // Both conditions are awaited together because the track list and the cart count load
        // separately, and a test that started after only one had arrived would read a stale badge.
        waitUntil("tracks and cart count", () -> rv.getAdapter().getItemCount() == 6 && "3".equals(badge.getText().toString()));
        waitForAnswers();
    }

    private View row(int position) {
        // Returns null for a position that is not attached, which ends in a NullPointerException
        // here, so callers must first make sure the row is on screen.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private int checkIcon(int position) {
        // Robolectric's shadow records which drawable resource the check icon was inflated from,
        // so the checked state can be compared by resource id rather than by pixels.
        return shadowOf(((ImageView) row(position).findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId();
    }

    private List<Integer> serverTracks() {
        List<Integer> ids = new ArrayList<>();
        // Keeps only the first element of each track entry, in the server's order, so deletions
        // can be compared as an ordered id list.
        for (int[] t : server.state().tracks) ids.add(t[0]);
        return ids;
    }

    private int cartNum(int goodsId) {
        // Returns the quantity of the first cart line for this goods, or 0 when the goods is not
        // in the cart.
        for (ShopState.CartLine l : server.state().cart) if (l.goods_id == goodsId) return l.goods_num;
        return 0;
    }

    @Test
    public void listsTheBrowsedGoodsGroupedByDay() {
        assertTrue(((TextView) row(0).findViewById(R.id.tv_goods)).getText().toString().endsWith("红富士苹果"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        Rect first = new Rect(), second = new Rect();
        rv.getDecoratedBoundsWithMargins(row(0), first);
        rv.getDecoratedBoundsWithMargins(row(1), second);
        // The first row of a day group is taller once decorated than its own view, because the day
        // header is drawn as decoration above it; row 1 belongs to the same day and has none.
        assertTrue(first.height() > row(0).getHeight());
        assertEquals(second.height(), row(1).getHeight());
        View car = activity.findViewById(R.id.iv_car);
        rv.scrollToPosition(5);
        waitUntil("the last row", () -> rv.findViewHolderForAdapterPosition(5) != null && !rv.canScrollVertically(1));
        // The last row must end at or above the floating cart icon, so the list leaves room at its
        // bottom and no row is hidden under the icon.
        assertTrue(row(5).getBottom() <= car.getTop());
    }

    @Test
    public void checkedGoodsAreRemovedFromTheServerAndTheList() {
        TextView edit = activity.findViewById(R.id.tv_menu);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        waitUntil("check mode", () -> row(1).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
        row(1).findViewById(R.id.iv_check).performClick();
        waitUntil("checked", () -> checkIcon(1) == R.mipmap.track_choice);
        assertEquals(R.mipmap.track_choice_un, checkIcon(0));
        activity.findViewById(R.id.btn_delete).performClick();
        waitUntil("reload", () -> rv.getAdapter().getItemCount() == 5);
        // Row 1 holds goods 105 (the add-to-cart test reads the same row), so deleting it leaves
        // the other five ids in their original order.
        assertEquals(Arrays.asList(101, 106, 108, 107, 103), serverTracks());
        assertTrue(((TextView) row(1).findViewById(R.id.tv_goods)).getText().toString().endsWith("阳澄湖大闸蟹"));
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void removingWithNothingCheckedPostsNothing() {
        activity.findViewById(R.id.tv_menu).performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        // Checked straight after the click with no wait, and the server still has all six tracks.
        assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(6, server.state().tracks.length);
    }

    @Test
    public void addingToTheCartReachesTheServerAndFliesTheImageToTheCart() {
        List<View> flown = new ArrayList<>(), landed = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Records every view added to or removed from the content frame, so the temporary flying
        // image can be seen going in and coming out.
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                flown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                landed.add(child);
            }
        });
        row(1).findViewById(R.id.homeCartView).performClick();
        waitUntil("the image lands in the cart", () -> !landed.isEmpty());
        assertEquals(1, cartNum(105));
        assertTrue(flown.get(0) instanceof ImageView);
        // Equal lists mean that each view added for the animation was removed again, in the same
        // order.
        assertEquals(flown, landed);
        waitUntil("badge", () -> "4".equals(badge.getText().toString()));
    }

    @Test
    public void aGoodsOutOfStockIsNotAdded() {
        server.state().goods(101).storage = 0;
        row(0).findViewById(R.id.homeCartView).performClick();
        waitUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("部分商品库存不足", ShadowToast.getTextOfLatestToast());
        // The seed already holds 2 of goods 101; that count and the badge of 3 stay unchanged when
        // the server refuses.
        assertEquals(2, cartNum(101));
        assertEquals("3", badge.getText().toString());
    }
}
