/*
 * Hosts MineFragment in fl_content. At creation it asks ComNetUtil to refresh the server timestamp
 * and asks PopNetHandleUtil for pops, with itself as the listener. Each listener callback maps its
 * JSON to a title, text and optional link for showPop, which shows a one-button or a two-button
 * dialog. A new launch intent scrolls the fragment back to the top.
 */
package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.fragment.MineFragment;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.ComNetUtil;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.util.netutil.PopNetHandleUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher. It hosts the mine tab (the only tab here), refreshes the server time offset and
 * shows the server's popups.
 */
public class MainActivity extends BaseActivity implements PopNetHandleUtil.HandlePopListener {
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation, the FragmentManager restores the old fragment, so it is reused here
        // instead of adding a second MineFragment over it.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (f instanceof MineFragment) {
            mineFragment = (MineFragment) f;
        } else {
            mineFragment = new MineFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, mineFragment).commit();
        }
        // Called with a null second argument.
        ComNetUtil.refreshTimeStamp(this, null);
        PopNetHandleUtil.getPops(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent calls see it, not the one from the first
        // launch.
        setIntent(intent);
        mineFragment.scrollTop();
    }

    private void showPop(String title, String text, String url) {
        // With no link, the dialog has a single dismiss button. Otherwise it gets two buttons and
        // a listener that starts the intent NetUtil builds for the url.
        if (TextUtils.isEmpty(url)) {
            UiUtil.showButtonMessage(this, title, text, null, null, new String[]{"知道了"});
        } else {
            UiUtil.showButtonMessage(this, title, text, null, null, new String[]{"关闭", "去看看"},
                    null, v -> startActivity(NetUtil.getIntentWithUrl(this, url)));
        }
    }

    private static String link(JSONObject info) {
        // link_url wins whenever the key exists, even if it is empty. For example,
        // {"link_url":"","url":"x"} gives "", which shows the single-button dialog.
        return info.has("link_url") ? info.optString("link_url") : info.optString("url");
    }

    @Override
    public void showVipActPop(String actName, String actUrl, JSONArray array, String type) {
        showPop("会员活动", actName, actUrl);
    }

    @Override
    public void showFreshAct(JSONObject info, String type) {
        showPop("新人专享", info.optString("title"), link(info));
    }

    @Override
    public void showComAct(JSONObject info, String type) {
        showPop("活动", info.optString("title"), link(info));
    }

    @Override
    public void showRegisterGuide(JSONObject info, String type) {
        showPop("注册有礼", info.optString("title"), link(info));
    }

    @Override
    public void showRedBag(JSONObject info, String type) {
        String price = info.optString("rpacket_price");
        // The price is appended only when present; for example, title "新人" and price "5" give "新人
        // ¥5".
        showPop("红包", info.optString("title") + (TextUtils.isEmpty(price) ? "" : " ¥" + price), link(info));
    }
}
