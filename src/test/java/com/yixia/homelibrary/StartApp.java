/*
 * Builds IndexActivity, waits until its home list has items, then prints the text of every visible
 * non-empty TextView in view-tree order and saves a PNG of the decor view. The PNG comes from a
 * second draw onto a bitmap cleared to white.
 */
package com.yixia.homelibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivio.framework.TestHost;
import com.yixia.homelibrary.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): brings the app up as a phone would, against the stub server,
 * prints what the home screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume and makes its window
        // visible, so the decor view is laid out with a nonzero size before the bitmap is made.
        final IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        TestHost.waitFor(() -> {
            RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        // Robolectric's main looper only runs delayed posts as its clock is advanced, so this lets
        // work queued after the list filled run before reading.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        System.out.println("== Home screen ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // The start.screenshot system property overrides the default path, which is relative to
        // the working directory and made absolute for printing.
        File png = new File(System.getProperty("start.screenshot", "target/start-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
