// Stand-in for the QiYu customer-service SDK's com.qiyukf.unicorn.api.OnMessageItemClickListener.
package com.qiyukf.unicorn.api;

import android.content.Context;

public interface OnMessageItemClickListener {
    void onURLClicked(Context context, String url);
}
