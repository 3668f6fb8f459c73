/*
 * Starts one of the two home screens under Robolectric with the backend running, gives background
 * loads about six seconds, then prints every visible text and writes a PNG of the whole window to
 * target.
 */
package com.quatazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import com.quatazo.session.Session;
import com.quatazo.zy2.Main;
import com.quatazo.zy2.Main2;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of each program, with Robolectric as the host and the backend stand-in answering:
 * `mvn test -Dtest=Launch#main2` (web home) or `-Dtest=Launch#main` (four-tab home). It prints the
 * texts the screen shows and writes a screenshot to target/. It asserts nothing and is not part of
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void main2() throws Exception {
        show(Main2.class);
    }

    @Test
    public void main() throws Exception {
        show(Main.class);
    }

    private static void show(Class<? extends Activity> start) throws Exception {
        // The backend's version is left at its default, unlike AppTest, which sets 2.
        Backend.start();
        Activity a = Robolectric.buildActivity(start).setup().get();
        // 300 rounds of 10 ms idling plus a 10 ms sleep, about 6 seconds.
        for (int i = 0; i < 300; i++) {   // lets the background loads and their messages finish
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        View screen = a.getWindow().getDecorView();
        print(screen);
        // The bitmap matches the decor view's laid-out size, so the whole window fits.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));   // starts the pictures' fade-in
        // One simulated second lets the fade-in finish before the second draw fills the final
        // picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(shot));
        File out = new File("target", start.getSimpleName() + ".png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        // Stops the refresh thread the screen started.
        Session.thtag = false;
    }

    private static void print(View v) {
        // isShown is false for a hidden view or one under a hidden parent, so whole hidden
        // subtrees are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
