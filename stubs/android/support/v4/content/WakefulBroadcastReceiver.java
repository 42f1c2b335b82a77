/*
 * Stand-in for the support library's WakefulBroadcastReceiver, newer than support-v4 r7 on Maven
 * Central: a plain BroadcastReceiver base (no wake lock is held).
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
