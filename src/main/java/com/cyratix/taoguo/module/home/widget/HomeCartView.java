/*
 * Makes an image view act as a one-tap add-to-cart button for a single goods id. setData should be
 * called before any tap, because the stored id (0 if never set) is sent as it is. A tap sends a
 * batch-add of one unit. On success it posts UpdateCartNumEvent and then calls the optional finish
 * listener; on failure it shows a toast. showCartNum is a separate static helper that fetches the
 * cart count into a badge.
 */
package com.cyratix.taoguo.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.event.UpdateCartNumEvent;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/** The add-to-cart button of a goods card: a tap adds one of the goods to the cart. */
public class HomeCartView extends AppCompatImageView {

    /**
     * Called only after the server has accepted the add.
     */
    public interface AddFinishListener {
        void onAddFinish();
    }

    private int goodsId;
    private AddFinishListener listener;

    public HomeCartView(Context context) {
        this(context, null);
    }

    public HomeCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentDescription("加入购物车");
        // The click is wired once here, and each tap issues its own request.
        setOnClickListener(v -> addToCart());
    }

    public void setCartImageResource(int resId) {
        setImageResource(resId);
    }

    public void setData(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setListener(AddFinishListener listener) {
        this.listener = listener;
    }

    /** Shows the number of goods in the cart on the badge (hidden when the cart is empty). */
    public static void showCartNum(Context context, final TextView badge) {
        NetUtil.get(context, "app/cart/cart_num").execute(new NetStringCallback(context) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean isCache) {
                // A body that is not JSON, or has no data object, counts as zero. The badge then
                // shows "0" and is hidden.
                JSONObject data = null;
                try {
                    data = new JSONObject(s).optJSONObject("data");
                } catch (JSONException ignored) {
                }
                int num = data == null ? 0 : data.optInt("cart_count");
                badge.setText(String.valueOf(num));
                badge.setVisibility(num > 0 ? VISIBLE : GONE);
            }

            // On a network error the badge keeps whatever it showed before.
            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
            }
        });
    }

    private void addToCart() {
        final Context context = getContext();
        HashMap<String, String> map = new HashMap<>();
        // goods_ids is a JSON object mapping goods id to quantity; e.g. goodsId 42 gives
        // {"42":"1"}, one unit.
        map.put("goods_ids", "{\"" + goodsId + "\":\"1\"}");
        NetUtil.get(context, "app/cart/cart_batch_add", map).execute(new NetStringCallback(context) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean isCache) {
                try {
                    JSONObject json = new JSONObject(s);
                    JSONObject data = json.optJSONObject("data");
                    JSONObject errorId = data == null ? null : data.optJSONObject("errorId");
                    // Failure is either a code other than 200 or a non-empty errorId object inside
                    // data. Both show the server's message and skip the event and the listener.
                    if (json.optInt("code") != 200 || (errorId != null && errorId.length() > 0)) {
                        UiUtil.showToast(context, json.optString("message"));
                        return;
                    }
                    EventBus.getDefault().post(new UpdateCartNumEvent());
                    if (listener != null) listener.onAddFinish();
                } catch (JSONException e) {
                    // A body that is not JSON is treated like a network error.
                    UiUtil.showToast(context, context.getString(R.string.net_error));
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.showToast(context, context.getString(R.string.net_error));
            }
        });
    }
}
