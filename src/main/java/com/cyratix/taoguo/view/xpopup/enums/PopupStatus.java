/*
 * The lifecycle states a popup moves through while it is shown and dismissed.
 */
package com.cyratix.taoguo.view.xpopup.enums;

public enum PopupStatus {
    Show, Showing, Dismiss, Dismissing
}
