package net.cynelin.pagetoflip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the launcher activity as a new user would, against the
 * distribution-server stand-in, picks and confirms a country, then prints what the screen shows
 * and writes target/start.png. Not matched by surefire's default includes; run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        final CategoryBrowser activity = Robolectric.buildActivity(CategoryBrowser.class).setup().get();
        TestSupport.awaitSync();
        final ListView countries = (ListView) activity.findViewById(R.id.country_list);
        TestSupport.waitFor(() -> countries != null && countries.getCount() > 0);
        print("Country chooser", activity.getWindow().getDecorView());

        // picks the second country offered (the list is sorted by display name), then confirms it
        countries.performItemClick(null, 1, countries.getItemIdAtPosition(1));
        activity.findViewById(R.id.next).performClick();
        // The bookcase has loaded once the country list is gone and the progress bar is hidden.
        TestSupport.waitFor(() -> activity.findViewById(R.id.country_list) == null
                && activity.findViewById(R.id.progressBar1) != null
                && activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // lets the cover images arrive from the stand-in
        final long settled = System.currentTimeMillis() + 3000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        View root = activity.getWindow().getDecorView();
        print("Bookcase", root);

        // The root must be laid out by now, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target does not exist, opening the
        // stream throws.
        File png = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(String screen, View root) {
        System.out.println("=== " + screen + " ===");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false for a view whose ancestor is hidden, so hidden subtrees print nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
