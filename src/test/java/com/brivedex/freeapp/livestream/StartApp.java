/*
 * Starts MainActivity under Robolectric with native graphics, prints the Top and Favourites rows
 * and saves a PNG of the Top page. Background loads are held in a paused executor, run once after
 * setup and then delivered by idling the main looper, so the Top list is filled before printing
 * and drawing.
 */
package com.brivedex.freeapp.livestream;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivedex.freeapp.livestream.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do (README: mvn -B test -Dtest=StartApp): MainActivity in
 * Robolectric; prints the rows of each page and writes a screenshot of the Top page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // AsyncTask work queues here until runAll runs it.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One pass runs the loads that setup queued; the idle on the next line delivers their
        // results.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        printRows(activity, 0, "Top");

        // A relative path, resolved against the working directory. If the folder is missing,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/screen.png");
        View decor = activity.getWindow().getDecorView();
        // A bitmap the size of the laid-out window. With native graphics, draw renders real pixels
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idles the looper so the pager finishes switching before the Favourites rows are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        printRows(activity, 1, "Favourites");
        System.out.println("Screenshot of the Top page: " + file.getAbsolutePath());
    }

    private static void printRows(MainActivity activity, int position, String page) {
        RecyclerView list = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView()
                .findViewById(R.id.recyclerView);
        // The adapter's count covers every station, while the loop below prints only laid-out
        // rows.
        System.out.println(page + ": " + list.getAdapter().getItemCount() + " stations");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.itemTextView)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.itemTextViewCategory)).getText() + ")");
        }
    }
}
