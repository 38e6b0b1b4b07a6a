package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        waitUntil("tracks and cart count", () -> rv.getAdapter().getItemCount() == 6 && "3".equals(badge.getText().toString()));
    }

    private View row(int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private int cartNum(int goodsId) {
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
        assertTrue(first.height() > row(0).getHeight());
        assertEquals(second.height(), row(1).getHeight());
    }

    @Test
    public void addingToTheCartReachesTheServerAndFliesTheImageToTheCart() {
        List<View> flown = new ArrayList<>(), landed = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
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
        assertEquals(flown, landed);
        waitUntil("badge", () -> "4".equals(badge.getText().toString()));
    }

    @Test
    public void aGoodsOutOfStockIsNotAdded() {
        server.state().goods(101).storage = 0;
        row(0).findViewById(R.id.homeCartView).performClick();
        waitUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("部分商品库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cartNum(101));
        assertEquals("3", badge.getText().toString());
    }
}
