/*
 * Checks the store page: its title, its goods grouped by category, and opening a goods's detail.
 * The activity is built from the intent its own static startActivity helper produces for store
 * "1", so the test also covers the extras that helper puts in. Setup waits for the three category
 * rows and a cart badge of 3 before any test reads the screen.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
public class ShopNewActivityTest {
    private ShopNewActivity activity;
    private RecyclerView rv;
    private TextView badge;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
        // A plain activity serves as the caller only so the helper has a context to start from,
        // and its shadow can hand back the started intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShopNewActivity.startActivity(caller, "1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(ShopNewActivity.class, intent).setup().get();
        rv = activity.findViewById(R.id.rv);
        badge = activity.findViewById(R.id.tv_car_num);
        // Waiting on the badge as well as the rows keeps tests from starting before the cart count
        // has loaded.
        waitUntil("store goods", () -> rv.getAdapter().getItemCount() == 3 && "3".equals(badge.getText().toString()));
    }

    /** The first goods of the first category (推荐: the one goods on promotion). */
    private View goodsRow() {
        // Each category row holds its own nested RecyclerView of goods, so finding a goods takes a
        // lookup in the outer list and then in the inner one.
        RecyclerView child = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_child_goods);
        return child.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void showsTheStoresGoodsByCategory() {
        assertEquals("鲜果坊", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("推荐", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) goodsRow().findViewById(R.id.tv_goods)).getText().toString().endsWith("智利车厘子"));
        // The price is shown with two decimals and no currency sign.
        assertEquals("88.00", ((TextView) goodsRow().findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void aGoodsOpensItsDetail() {
        goodsRow().performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The goods id travels as an int extra, so a missing extra would read as the default 0.
        assertEquals(108, next.getIntExtra("goods_id", 0));
    }
}
