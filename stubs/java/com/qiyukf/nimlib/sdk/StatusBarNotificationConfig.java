// Stand-in for the QiYu customer-service SDK's com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
// (the app sets a default one).
package com.qiyukf.nimlib.sdk;

public class StatusBarNotificationConfig {
}
