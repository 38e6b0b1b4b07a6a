package com.cyratix.taoguo;

import android.app.Application;

import com.cyratix.taoguo.util.QiYuKeFuUtil;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.kk.taurus.playerbase.config.AppContextAttach;
import com.lzy.okgo.OkGo;

public class TaoGuoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextAttach.attach(this);
        OkGo.init(this);
        NetUtil.init(this);
        if (QiYuKeFuUtil.inMainProcess(this)) {
            QiYuKeFuUtil.initQiYuKeFu(this);
        }
    }
}
