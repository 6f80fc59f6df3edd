/*
 * Shared Robolectric helpers for the tests. They start the launcher activity and wait for its
 * schedule grid, and drive the main looper while background loaders finish. They also end the
 * started activities between tests, and search the shown view tree or the content provider for
 * values to compare. Every started activity is recorded so that finish can tear it down after the
 * test.
 */
package com.meldavo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: starting the launcher, waiting for loaders, finding views. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The launchers that this test started; finish() ends them. */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

    /** Starts the launcher as the system would. */
    public static ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller;
    }

    /** Starts the launcher as the system would, and lets its loaders deliver. */
    public static MainActivity launch() {
        MainActivity activity = start().get();
        // A shown BlockView means the schedule loaders have delivered and the grid is filled.
        settle(() -> !views(activity.getWindow().getDecorView(), com.meldavo.fragment.widget.scheduleview.BlockView.class).isEmpty());
        return activity;
    }

    /**
     * Ends the launchers that the test started, once no loader query runs in the background. A query
     * that outlives its test reaches the content resolver after Robolectric has reset it, and then
     * registers a provider on the ended test's data folder for the next test.
     */
    public static void finish() {
        // The thread pool on which the support library's loaders run their queries, read by
        // reflection.
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(AppTestSupport.class.getClassLoader(),
                        "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // Waits until no query is running or queued in that pool.
        settle(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
        // Stopped loaders start no more queries; one that had not begun yet is cancelled.
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Runs the main looper, background loaders and delayed posts until the condition holds. */
    public static void settle(BooleanSupplier done) {
        // At most 100 rounds. Each round moves the main looper's clock on by 100 ms and runs the
        // posts that fall due, then sleeps 30 ms of real time so background threads can make
        // progress.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached after 100 rounds, or ten simulated seconds, without the condition.
        fail("condition not reached");
    }

    /** Lets the loaders restarted by the last action deliver. */
    public static void settle() {
        // Ten rounds with no condition to check: one simulated second in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the child at that place in the search result group of that name. */
    public static void clickChild(android.widget.ExpandableListView list, String group, int child) {
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Group values are compared with equals against the given name.
            if (adapter.getGroup(i).equals(group)) {
                // A child of a collapsed group has no flat list position, so the group must
                // already be expanded.
                org.junit.Assert.assertTrue(list.isGroupExpanded(i));
                int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(i, child));
                list.performItemClick(null, flat, 0);
                // Lets the loaders that the click restarted deliver before returning.
                settle();
                return;
            }
        }
        throw new AssertionError("no group " + group);
    }

    /**
     * Depth first, in layout order. A view that is not VISIBLE hides its whole subtree, and the
     * isInstance match includes subclasses.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (root.getVisibility() == View.VISIBLE) {
            if (type.isInstance(root)) {
                found.add((T) root);
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(views(((ViewGroup) root).getChildAt(i), type));
                }
            }
        }
        return found;
    }

    /** The texts of the shown TextViews of that type, in layout order. */
    public static List<String> texts(View root, Class<? extends TextView> type) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : views(root, type)) {
            // Matches the exact class, unlike views: asking for TextView skips Buttons and other
            // subclasses.
            if (view.getClass() == type) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** One column of a table's rows, ordered by uuid. */
    public static List<String> column(android.net.Uri uri, String column, String selection) {
        // Queries the content resolver directly, not through an activity, sorted by uuid so the
        // lists compare in a fixed order.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null,
                "uuid ASC");
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Throws when the table has no such column.
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }
}
