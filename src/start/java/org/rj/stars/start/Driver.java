package org.rj.stars.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.server.StarServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way a user would: opens activities, follows each activity the app
 * starts, clicks and types, and prints each screen (activity name and visible texts).
 * Used by the start command (StartApp) and by the tests.
 */
public class Driver {
    private static StarServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    public boolean print;
    private android.widget.Toast shownToast;

    /** Starts stubs/server once, on the port of the app's api_url setting. */
    public static StarServer server() {
        if (server == null) {
            int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
            server = StarServer.start(port);
        }
        return server;
    }

    public <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = push(cls, intent);
        idle(0);
        show();
        return controller.get();
    }

    /** Launches the activity on top of the stack: the one beneath is paused, and stopped once the new one shows. */
    private <T extends Activity> ActivityController<T> push(Class<T> cls, Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<T> controller = launch(cls, intent);
        if (below != null && !controller.get().isFinishing()) {
            below.stop();
            stopped.add(below.get());
        }
        stack.add(controller);
        return controller;
    }

    /** Creates the activity and, unless it finished in onCreate (as Android does), starts and shows it. */
    private static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for ms of app time, and lets background work (network) post its results. */
    public void idle(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        if (ms > 0) {
            main.idleFor(Duration.ofMillis(ms));
        }
    }

    /** Waits (real time, for the server's answers) until the screen shows the text, at most 10 seconds. */
    public boolean waitFor(String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(0);
            follow();
            if (texts().contains(text)) {
                return true;
            }
            sleep(50);
        }
        return false;
    }

    /** Lets network calls finish: idles the main looper for about ms of real time. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(0);
            sleep(25);
        }
        follow();
    }

    /** Opens each activity the app started, in order; drops finished ones. Returns the current activity. */
    public Activity follow() {
        for (int guard = 0; guard < 20; guard++) {
            dropFinished();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className(next));
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> c : stack) {
                        c.get().finish();
                    }
                    dropFinished();
                }
                push(cls, next);
                idle(0);
                show();
            } catch (ClassNotFoundException e) {
                if (print) {
                    System.out.println("(started outside the app: " + next + ")");
                }
            }
        }
        dropFinished();
        return current();
    }

    private void dropFinished() {
        Activity top = current();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing()) { // as on a device, the work the app posts as it finishes runs before onDestroy
                sleep(20);
                idle(0);
                break;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                if (i > 0) {
                    deliverResult(stack.get(i - 1).get(), stack.get(i).get());
                }
                ActivityController<? extends Activity> c = stack.remove(i);
                if (!stopped.remove(c.get())) {
                    c.pause().stop();
                }
                c.destroy();
            }
        }
        if (current() != top && current() != null) {
            ActivityController<? extends Activity> shown = stack.get(stack.size() - 1);
            if (stopped.remove(shown.get())) {
                shown.restart().start();
            }
            shown.resume();
            show();
        }
    }

    /** Hands the result of a finished activity to the one that started it for a result, as Android does. */
    private static void deliverResult(Activity parent, Activity finished) {
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(parent).getNextStartedActivityForResult()) != null) {
            if (asked.requestCode >= 0 && asked.intent.getComponent() != null
                    && className(asked.intent).equals(finished.getClass().getName())) {
                shadowOf(parent).receiveResult(asked.intent, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                return;
            }
        }
    }

    /** The class an intent opens: the component's, or the target of the manifest's activity-alias of that name. */
    private static String className(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        return info != null && info.targetActivity != null ? info.targetActivity : intent.getComponent().getClassName();
    }

    /** Presses back as a device does: the key (down, then up) goes to the dialog on top, or else to the activity. */
    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window.Callback target = dialog != null && dialog.isShowing() ? dialog : current();
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        follow();
    }

    public View view(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "org.rj.stars");
        View root = root();
        View v = root == null ? null : root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + current().getClass().getSimpleName());
        }
        return v;
    }

    public void click(String idName) {
        view(idName).performClick();
        idle(0);
        follow();
    }

    /** Clicks the first visible view showing this text (or its clickable parent). */
    public void clickText(String text) {
        View v = find(root(), text);
        if (v == null) {
            throw new AssertionError("no text " + text + " on " + current().getClass().getSimpleName() + ": " + texts());
        }
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                idle(0);
                follow();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        idle(0);
        follow();
    }

    /** Clicks the first link (ClickableSpan) in the text of this view. */
    public void clickLink(String idName) {
        TextView t = (TextView) view(idName);
        android.text.Spanned text = (android.text.Spanned) t.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(t);
        idle(0);
        follow();
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        idle(0);
    }

    /** The first visible view showing this text (on the dialog on top, if one shows). */
    public View find(String text) {
        return find(root(), text);
    }

    private View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        Activity a = current();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** The visible texts of the current screen (dialog on top, if one shows), one string. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        collect(root(), sb, false);
        return sb.toString();
    }

    /** As a user sees it: of each ViewPager only the page on screen. */
    private String screenTexts() {
        StringBuilder sb = new StringBuilder();
        collect(root(), sb, true);
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb, boolean pageOnly) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s.length() == 0 && t.getHint() != null) {
                s = "<" + t.getHint() + ">";
            }
            if (s.length() > 0) {
                sb.append(s).append(" | ");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (!pageOnly || !(g instanceof ViewPager) || g.getWidth() == 0 || c.getLeft() == g.getScrollX()) {
                    collect(c, sb, pageOnly);
                }
            }
        }
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public void show() {
        if (print && current() != null) {
            System.out.println("== " + current().getClass().getName());
            System.out.println("   " + screenTexts());
            android.widget.Toast t = ShadowToast.getLatestToast();
            if (t != null && t != shownToast) {
                shownToast = t;
                System.out.println("   toast: " + toast());
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
