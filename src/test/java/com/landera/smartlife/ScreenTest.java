package com.landera.smartlife;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landera.smartlife.app.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the replacement server runs on the address of R.string.server_url,
 * with its seed put back before each test; helpers wait for replies that come back on the main
 * thread and read what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * A real picture, as a camera or the gallery would give.
     */
    public static final byte[] PHOTO = ReplacementServer.png(0x000000);

    /**
     * start() always resets the seed, even when the server is already running. The port has to
     * match R.string.server_url.
     */
    @Before
    public void startServer() throws Exception {
        ReplacementServer.start(18080);
        // FileProvider keeps the roots of the first app it served; each test has a new one
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // one app process per test: a new event bus and a local database opened on this test's app
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the field makes EventBus.getDefault() build a new bus for this test's app.
        bus.set(null, null);
        // Glide keeps its jobs in a static instance: a load cut off by the end of a test would keep
        // the next test's load of the same picture waiting for it
        java.lang.reflect.Field glide = com.bumptech.glide.Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        // A new DatabaseManager is put in place through its private constructor, so the database
        // opens on this test's app.
        Class<?> manager = Class.forName("com.landera.smartlife.database.DatabaseManager");
        java.lang.reflect.Constructor<?> create = manager.getDeclaredConstructor();
        create.setAccessible(true);
        java.lang.reflect.Field instance = manager.getDeclaredField("databaseManager");
        instance.setAccessible(true);
        instance.set(null, create.newInstance());
    }

    /**
     * Runs the main looper until the condition holds (replies arrive from the io thread).
     */
    public static void waitFor(Callable<Boolean> condition) {
        // Waits at most 10 s, with 10 ms between checks. The main looper runs before each check so
        // callbacks posted from io threads get to run.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    public static void waitForToast(final String text) {
        try {
            // Only the latest toast is compared. A matching toast followed by another one does not
            // count.
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast '" + text + "' not shown; the latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(MyApplication.getmInstance(), type));
    }

    /**
     * Logs the resident in as LoginActivity.saveData would leave the session.
     */
    public static Activity loginAsResident() {
        return login(ReplacementServer.RESIDENT_PHONE, ReplacementServer.PASSWORD);
    }

    public static Activity login(String phone, String password) {
        // Granting these first keeps the login and main screens from stopping at a permission
        // request.
        grant(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.landera.smartlife.activity.LoginActivity login = start(com.landera.smartlife.activity.LoginActivity.class);
        type(login, R.id.ed_input_phoneNum, phone);
        type(login, R.id.ed_input_password, password);
        click(login, R.id.btn_login);
        // The wait ends only when login_state has been written as true.
        waitFor(() -> "true".equals(String.valueOf(MyApplication.getmInstance()
                .getSharedPreferences("login_state", 0).getBoolean("login_state", false))));
        return login;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Clicks as a user can: only a clickable, enabled view that something listens to.
     */
    public static void click(View view) {
        // performClick() is called only on a clickable, enabled view. It returns false when no
        // listener is set, except on a CompoundButton, whose click toggles it.
        if (!view.isClickable() || !view.isEnabled() || !(view.performClick() || view instanceof android.widget.CompoundButton)) {
            throw new AssertionError("the view can't be clicked: " + view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the refresh view down past its header as a finger does.
     */
    public static void pullDown(View refresh) {
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at y 200 and moves to 260, then to 600, a 400 px pull. It lifts at
        // 600, with events 20 ms apart at x 20.
        int[] ys = {200, 260, 600, 600};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + i * 20, actions[i], 20, ys[i], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Swipes a row of the list to the left as a finger does.
     */
    public static void swipeLeft(android.support.v7.widget.RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float y = (child.getTop() + child.getBottom()) / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The finger moves from 10 px inside the right edge to x 10, along the row's vertical
        // middle.
        float[] xs = {list.getWidth() - 10, list.getWidth() - 40, 10, 10};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grant(String... permissions) {
        shadowOf(MyApplication.getmInstance()).grantPermissions(permissions);
    }

    /**
     * Allows, in the system's dialog, the permissions the activity (or its fragment) asked for.
     */
    public static void allowAskedPermissions(Activity activity) {
        // Robolectric records a permission request as an activity started for result with this
        // action.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) {
            throw new AssertionError("no permission was asked for");
        }
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        grant(names);
        // new int[n] is all zeros, which is PERMISSION_GRANTED for every name.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
    }

    /**
     * The colour of the picture Glide loaded into the view, or 0 while it holds none.
     */
    public static int loadedColour(android.widget.ImageView view) {
        // The first pixel is read as ARGB: png(0x0000FF) gives 0xFF0000FF.
        return view.getDrawable() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
                ? ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The next screen the activity started, past the system's permission requests.
     */
    public static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Permission requests are recorded as started activities, so they are skipped.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * All texts the view tree shows, in order, one a line.
     */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible and gone views hide their whole subtree. Empty texts add no line.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
