/*
 * Lets Parse build its push notification only while ParsePushHelper reports push enabled;
 * otherwise getNotification returns null.
 */
package net.cynelin.pagetoflip.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

public class Page2FlipParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {
    @Override
    protected Notification getNotification(Context context, Intent intent) {
        return ParsePushHelper.isPushEnabled() ? super.getNotification(context, intent) : null;
    }
}
