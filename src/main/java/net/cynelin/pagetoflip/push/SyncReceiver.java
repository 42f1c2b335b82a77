/*
 * On each received broadcast, queues a publication sync whose task carries the intent's extras
 * back to onSuccess.
 */
package net.cynelin.pagetoflip.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import net.cynelin.pagetoflip.network.SyncTask;
import net.cynelin.pagetoflip.network.SyncTaskQueue;

public class SyncReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("", "Received push!");
        SyncTaskQueue.getInstance().add(SyncTask.newInstance(intent.getExtras()), context);
    }
}
