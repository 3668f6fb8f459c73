/*
 * Base of the app tests: before each test it starts the backend at version 2 and clears the saved
 * user from Session, and after each test it clears thtag. The helpers start web screens with their
 * extras, pump the main looper while worker threads answer, call a WebView's "zy" bridge by
 * reflection, and catch System.exit calls.
 */
package com.quatazo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import backend.Backend;
import com.quatazo.session.Session;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against the backend stand-in, with no saved user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Version 2 is newer than the app, so a started Main2 shows the update dialog; tests that
        // need a quiet screen set version 1.
        backend = Backend.start();
        backend.setVersion(2);
        // Session's fields are static and outlive each test, so a user left by one test would
        // change the next one's screens.
        Session.tel = null;
        Session.name = null;
        Session.tag = null;
        Session.Name = null;
    }

    @After
    public void stopReloads() {
        // Tells the app's reload threads to stop, so they do not run into the next test.
        Session.thtag = false;
    }

    /** Starts a web screen with the extras its callers give. */
    protected static <T extends Activity> T open(Class<T> screen, String http, String tit) {
        // Both are string extras, the same keys the web screens read.
        Intent i = new Intent().putExtra("http", http).putExtra("tit", tit);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Runs the main looper until cond holds, while worker threads answer. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 500 rounds of 10 ms on the looper plus a 10 ms sleep, about 10 seconds; the final
        // assert fails with "timed out".
        for (int i = 0; i < 500; i++) {
            // Idling runs the main-thread messages that worker threads posted; the sleep gives
            // those threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Calls the page bridge "zy" of a WebView as a page's script would. */
    protected static Object js(WebView web, String name, Object... args) throws Exception {
        // The first declared method with that name and argument count is called; argument types
        // are not checked.
        Object bridge = shadowOf(web).getJavascriptInterface("zy");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** The status that System.exit was called with while run ran, or null if it was not called. */
    @SuppressWarnings("removal")
    protected static Integer exitStatus(Runnable run) {
        SecurityManager before = System.getSecurityManager();
        Integer[] status = {null};
        // Allows every permission, but stops exit by recording its code and throwing.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            run.run();
        } catch (SecurityException e) {
            // System.exit was stopped
        } finally {
            // Restored in finally, so later code can exit normally even when run throws.
            System.setSecurityManager(before);
        }
        // Null when run finished without calling exit.
        return status[0];
    }
}
