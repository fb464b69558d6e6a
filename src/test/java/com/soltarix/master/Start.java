/*
 * Drives the whole app under Robolectric from its launcher intent, then replays the
 * comma-separated steps of the "steps" system property against whatever is on top. It keeps its
 * own stack of activities. open pushes each started screen, and settle idles the main looper,
 * opens activities the app started, and pops finished ones while handing their results to the
 * screen below. root prefers a showing dialog's window over the top activity's when that dialog
 * belongs to the top activity, so taps and typing reach the dialog first. After the launch and
 * after each step, show settles, saves a PNG of the top screen and prints its visible texts, the
 * dialog's texts and any new toast.
 */
package com.soltarix.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarix.master.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not a test: surefire runs it only when asked, see README): the app as Android would run it,
 * from the manifest's Application and launcher activity, with the stand-ins serving. Optional steps in
 * -Dsteps=a,b,c: an id name (R.id) or "text:..." taps that view (or its list row), "type:ID=words" types into a
 * field, "pager:ID=N" turns a pager to page N,
 * "back" presses back. Saves target/start-N.png after each step and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Screens in the order they were opened, with the top at the head (push and peek). The
     * launcher activity stays at the bottom because settle never pops the last one.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();
    /**
     * The toast already printed. ShadowToast keeps returning the latest toast, so this lets show
     * report each toast only once.
     */
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        // The server is started before the launch so the app's first requests have something to
        // answer them.
        StubServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        show(0, "start");
        // An empty property splits into one empty element, which the isEmpty check skips, so with
        // no steps only start-0.png is written. For example, "a,,back" yields "a", "" and "back";
        // n counts only the two real steps, giving start-1 and start-2.
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            Activity top = stack.peek();
            if (step.equals("back")) {
                // Down and then up, as a hardware key sends them. The activity acts on the
                // release.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (step.startsWith("pager:")) {
                // The split limit of 2 keeps any later '=' in the value: "type:f=a=b" sets "a=b"
                // into field f. For a pager step, a value that is not a number throws
                // NumberFormatException.
                String[] kv = step.substring(6).split("=", 2);
                ((ViewPager) root().findViewById(id(kv[0]))).setCurrentItem(Integer.parseInt(kv[1]));
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) root().findViewById(id(kv[0]))).setText(kv[1]);
            } else {
                // Both lookups search root(), so a showing dialog is searched instead of the
                // screen. An unknown id name already throws in id(); null here means the id or
                // text is not in the current window.
                View v = step.startsWith("text:") ? byText(root(), step.substring(5)) : root().findViewById(id(step));
                if (v == null) {
                    throw new IllegalArgumentException("no view for step " + step);
                }
                tap(v);
            }
            // n grows only for steps that ran, so the screenshots are numbered without gaps.
            show(++n, step);
        }
    }

    private void open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so it has a decor
        // view to draw.
        stack.push(Robolectric.buildActivity(cls, intent).setup().get());
    }

    /** Runs the main looper while the HTTP and cloud work of the last step comes back; follows new screens. */
    private void settle() throws Exception {
        // Thirty rounds of idling plus a 50 ms sleep give background threads about 1.5 s to post
        // their replies. Each round opens at most one newly started activity.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            // The stack never drops below one, so peek() stays non-null even if the launcher
            // itself finishes.
            while (stack.size() > 1 && stack.peek().isFinishing()) {
                Activity done = stack.pop();
                try {
                    // receiveResult throws when the screen below did not start the finished one
                    // for a result; that case is caught below.
                    shadowOf(stack.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity: no result to hand back
                }
            }
            Thread.sleep(50);
        }
    }

    /** The latest dialog, when it shows over the top screen. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context c = dialog == null ? null : dialog.getContext();
        // Unwraps wrapper contexts, such as a theme wrapper, until it reaches the owning Activity
        // or a context that is not a wrapper.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // With no dialog, c is null and peek() is not, so the comparison fails before isShowing()
        // is ever called on null.
        return c == stack.peek() && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return stack.peek().getWindow().getDecorView();
    }

    private void show(int n, String step) throws Exception {
        settle();
        Activity top = stack.peek();
        View decor = top.getWindow().getDecorView();
        // The size is clamped to at least 1 because createBitmap rejects a zero width or height,
        // which a view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-" + n + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        // Only the activity's window is walked here. A dialog lives in its own window, so its
        // texts are collected separately below.
        collect(decor, texts);
        System.out.println("== " + n + " " + step + " -> " + top.getClass().getSimpleName()
                + " (target/start-" + n + ".png)\n" + texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            StringBuilder d = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), d);
            System.out.println("dialog: " + d);
        }
        Toast toast = ShadowToast.getLatestToast();
        // Compares by identity, so the same toast object is never printed twice.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            StringBuilder t = new StringBuilder();
            if (toast.getView() != null) {
                collect(toast.getView(), t);
            }
            // Falls back to the shadow's recorded text when the toast has no view, or when its
            // view holds no visible text.
            System.out.println("toast: " + (t.length() > 0 ? t : ShadowToast.getTextOfLatestToast()));
        }
    }

    private static void collect(View v, StringBuilder out) {
        // A view that is invisible or gone skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their non-empty texts are printed.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A tap on a row's text taps the row, as a finger would; other views are clicked. */
    private static void tap(View v) {
        // Walks up from v. When an ancestor sits directly in an AdapterView and v has no click
        // listener of its own, the row is item-clicked at the position the list reports. For a
        // label inside a ListView row, the row's position already counts any header views.
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (!v.hasOnClickListeners() && child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when v has its own listener or no AdapterView above it.
        v.performClick();
    }

    private static View byText(View v, String text) {
        // isShown requires every ancestor to be visible, and contentEquals needs the whole text to
        // match. The search is depth-first, so the first match in child order wins.
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int id(String name) throws Exception {
        // Reads the static field of that name from R.id. An unknown name throws
        // NoSuchFieldException.
        return R.id.class.getField(name).getInt(null);
    }
}
