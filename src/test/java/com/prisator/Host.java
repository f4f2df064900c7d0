package com.prisator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.prisator.activity.StartActivity;
import com.prisator.entity.SlidingMenuItem;
import com.prisator.service.InternetIntentService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in the tests: what Android itself would do between the app's own steps.
 */
final class Host {

    private Host() {
    }

    /**
     * Runs the InternetIntentService requests started so far, each on this thread, as Android
     * would run the started service, which stops once its work is done (its worker thread ends).
     */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (InternetIntentService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildIntentService(InternetIntentService.class, service).create().handleIntent().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Opens the start screen's drawer and picks the item with this id (R.array.drawer_items), as
     * a user's taps would; the drawer slides while the screen is drawn.
     */
    static void openDrawerItem(StartActivity start, int id) {
        start.openSlidingMenu();
        frames(start);
        ListView menu = (ListView) start.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((SlidingMenuItem) menu.getAdapter().getItem(i)).getId() == id) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                frames(start);
                return;
            }
        }
        throw new AssertionError("no drawer item " + id);
    }

    /**
     * A second of frames: the main looper runs and the screen is drawn, which moves what slides.
     */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Runs the main looper until the condition holds; requests run on their own threads.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", tries < 500);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
