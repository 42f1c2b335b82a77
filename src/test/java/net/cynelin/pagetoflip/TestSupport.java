/*
 * Polling helpers that let background work finish while the test thread drives Robolectric's
 * paused main looper. waitFor runs the looper, checks a condition and blocks briefly for new
 * messages, until the condition holds or ten seconds pass. awaitSync uses it to wait for the app's
 * first sync.
 */
package net.cynelin.pagetoflip;

import android.database.DatabaseUtils;
import android.os.Looper;

import java.util.concurrent.Callable;

import net.cynelin.pagetoflip.content.ContentDatabase;
import net.cynelin.pagetoflip.settings.LanguageSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

/** Waits for work that ends on the paused main looper: loaders, syncs, downloads. */
public class TestSupport {

    public static boolean waitFor(Callable<Boolean> condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // Wall-clock deadline: background threads run in real time, while the paused looper's
        // clock moves only when told.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                main.idle();
                if (condition.call()) return true;
                // Blocks up to 100 ms for a message posted from another thread.
                main.poll(100);
            }
            // One last idle and check after the deadline, so a result posted during the final poll
            // still counts.
            main.idle();
            return condition.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app start's sync has stored the stand-in's documents and its default languages. */
    public static void awaitSync() {
        if (!waitFor(() -> DatabaseUtils.queryNumEntries(ContentDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase(), "documents") > 0
                && LanguageSettings.getEnabledLanguages(RuntimeEnvironment.getApplication()) != null)) {
            throw new AssertionError("the first sync stored no documents");
        }
    }
}
