/*
 * Starts MainActivity with AppTestSupport.start under Robolectric, then runs the main looper
 * twenty times with 100 ms real pauses, about two seconds, so background loads can post their
 * results. It then prints every visible non-empty TextView and draws the window's decor view into
 * a PNG file. The qualifiers fix the screen at 400x720 dp, so the picture keeps the same size on
 * every run. The system property "start.png" can replace the output path.
 */
package com.meldavo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start here: Robolectric plays the Android host. It launches the launcher activity,
 * lets its loaders deliver, prints the texts on the screen and saves a picture of it in
 * target/start.png. Run it with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class Start {

    @After
    public void finish() {
        AppTestSupport.finish();
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.start();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View screen = controller.get().getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size, set by the qualifiers.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        File file = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    /**
     * The walk is depth-first; a view that is not visible ends the walk for its whole subtree,
     * because its children cannot be on screen.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
