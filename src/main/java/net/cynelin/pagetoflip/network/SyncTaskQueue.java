/*
 * Runs sync tasks one at a time from a single in-memory Tape queue shared through getInstance. add
 * enqueues and calls runNext, which starts the head only when nothing is running; the task's
 * onSuccess or onError then calls finishHead, which removes it and starts the next. Success
 * imports the JSON and may generate the default languages; import errors and task errors go to the
 * error listener.
 */
package net.cynelin.pagetoflip.network;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.TaskQueue;

import net.cynelin.pagetoflip.GenerateDefaultLanguageReceiver;
import net.cynelin.pagetoflip.content.PublicationImporter;
import net.cynelin.pagetoflip.settings.LanguageSettings;

import org.json.JSONException;

/**
 * Runs queued sync tasks one at a time: the head runs, and when it calls back it is removed and
 * the next one runs. A loaded publication JSON is stored; errors go to the error listener.
 */
public class SyncTaskQueue implements SyncTask.Callbacks {

    public interface OnErrorSyncListener {
        void onError(Throwable error);
    }

    private static SyncTaskQueue sInstance;

    private final TaskQueue<SyncTask> mQueue = new TaskQueue<SyncTask>(new InMemoryObjectQueue<SyncTask>());
    /**
     * True from starting the head until its callback; keeps a second task from running at the same
     * time.
     */
    private boolean mRunning;
    private Context mContext;
    private OnErrorSyncListener mOnErrorSyncListener;

    public static synchronized SyncTaskQueue getInstance() {
        if (sInstance == null) {
            sInstance = new SyncTaskQueue();
        }
        return sInstance;
    }

    public synchronized void add(SyncTask task, Context context) {
        // Application context, so queued tasks hold no activity; the most recent add's context
        // serves every later import.
        mContext = context.getApplicationContext();
        mQueue.add(task);
        runNext();
    }

    public synchronized void setOnErrorSyncListener(OnErrorSyncListener listener) {
        mOnErrorSyncListener = listener;
    }

    private synchronized void runNext() {
        if (!mRunning && mQueue.size() > 0) {
            mRunning = true;
            // peek, not remove: the task stays at the head while it runs. If execute calls back at
            // once, finishHead re-enters these synchronized methods, which the reentrant lock
            // allows.
            mQueue.peek().execute(this);
        }
    }

    private synchronized void finishHead() {
        mQueue.remove();
        mRunning = false;
        runNext();
    }

    @Override
    public void onSuccess(String json, Bundle extras) {
        Context context;
        // Only the field read is locked; the import runs outside the lock, so add can keep
        // enqueuing meanwhile.
        synchronized (this) {
            context = mContext;
        }
        try {
            PublicationImporter.importJson(context, json);
            // Default languages are generated only while the enabled-languages preference has
            // never been written, so user choices are kept.
            if (!PreferenceManager.getDefaultSharedPreferences(context).contains(LanguageSettings.ENABLED_LANGUAGES_KEY)) {
                new GenerateDefaultLanguageReceiver().onReceive(context, null);
            }
        } catch (JSONException e) {
            notifyError(e);
        } finally {
            // finally removes the head and starts the next task even if the import throws.
            finishHead();
        }
    }

    @Override
    public void onError(Throwable error) {
        notifyError(error);
        finishHead();
    }

    private void notifyError(Throwable error) {
        OnErrorSyncListener listener;
        synchronized (this) {
            listener = mOnErrorSyncListener;
        }
        // The listener is called outside the lock and only if set; with none set, the error is
        // dropped.
        if (listener != null) {
            listener.onError(error);
        }
    }
}
