/*
 * Sets up the shared libraries once when the process starts. It turns each result from the payment
 * plugin into a PayEvent on the default EventBus. It starts the customer-service SDK only in the
 * app's main process.
 */
package com.cyratix.taoguo;

import android.app.Application;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.cyratix.taoguo.event.PayEvent;
import com.cyratix.taoguo.util.QiYuKeFuUtil;
import com.cyratix.taoguo.util.payutils.PayUtil;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.kk.taurus.playerbase.config.AppContextAttach;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;

public class TaoGuoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextAttach.attach(this);
        OkGo.init(this);
        NetUtil.init(this);
        // The ChinaUMS answer (100 paid, 10000 failed, 1000 cancelled) goes to PayUtil as type 3.
        UnifyPayPlugin.getInstance(this).setListener((code, info) ->
                EventBus.getDefault().post(new PayEvent(PayUtil.FLAG_UNION_ZFB, Integer.parseInt(code))));
        // Application.onCreate runs once in every process of the app, so this check keeps the SDK
        // from starting again in any other process.
        if (QiYuKeFuUtil.inMainProcess(this)) {
            QiYuKeFuUtil.initQiYuKeFu(this);
        }
    }
}
