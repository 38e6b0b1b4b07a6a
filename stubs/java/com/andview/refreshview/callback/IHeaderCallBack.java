// Stand-in for XRefreshView's header callback (com.andview.refreshview.callback.IHeaderCallBack):
// the states XRefreshView (the stand-in) reports to a custom header view.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    /** Pulled less than the header's height (a pull has started, or the view is at rest). */
    void onStateNormal();

    /** Pulled past the header's height: releasing now refreshes. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);
}
