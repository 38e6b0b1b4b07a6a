/*
 * Stand-in for OkGo 2.x's AbsCallback: converts the answer off the main thread, then calls back on
 * it. A non-2xx answer or an I/O failure goes to onError.
 */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
