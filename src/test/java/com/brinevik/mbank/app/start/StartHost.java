package com.brinevik.mbank.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.mbank.app.host.StandInBank;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;

/**
 * The host's part when the app runs under Robolectric: starts the stand-in server at the address
 * the code names, launches the launcher activity of the manifest,
 * lets time pass on the main looper, answers permission requests as the system does (grants
 * them), follows the activities the app starts, taps what the user taps, and shows a screen:
 * its visible texts and a PNG of its window (and of a dialog shown over it).
 */
public final class StartHost {

    /** A condition to wait for. */
    public interface Until {
        boolean done();
    }

    /**
     * The action and extras of the platform's permission request intent. nextStarted skips intents
     * with this action, and grantPermissions answers them using the same extra names.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String EXTRA_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final File outDir;
    /**
     * Numbers the screens in the order they are shown, so their PNG names sort in walk order.
     */
    private int shot;
    public BankServer server;
    public boolean print = false;

    public StartHost(File outDir) {
        this.outDir = outDir;
    }

    /** Starts the stand-in server (data in dataDir). */
    public BankServer startServer(File dataDir) throws IOException {
        server = StandInBank.start(dataDir);
        return server;
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the MAIN/LAUNCHER activity the manifest names, as the launcher does. */
    public Activity launch() throws ClassNotFoundException {
        // a phone-sized screen
        RuntimeEnvironment.setQualifiers("w360dp-h760dp-xhdpi");
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        // Only the first match is used. If several activities are launchers, the order
        // queryIntentActivities returns decides which one starts.
        String name = found.get(0).activityInfo.name;
        // The explicit component is what start hands to Class.forName. NEW_TASK matches what a
        // launcher sets.
        main.setComponent(new ComponentName(app.getPackageName(), name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    /** Creates, starts and resumes the activity of an intent. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; an intent without one fails here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // window can be searched and drawn.
        controller.setup();
        return controller.get();
    }

    /** The next activity the given one started (or null); the system's permission dialog is
     * not one (its requests are answered by grantPermissions). */
    public Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Permission requests also arrive as started activities. They are dropped here so the
        // caller sees only app screens.
        while (next != null && REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Lets ms of main-looper time pass, giving network threads real time to answer. */
    public void pass(long ms) throws InterruptedException {
        // Advances looper time in 50 ms steps. For example, pass(300) makes 6 steps and sleeps
        // about 30 ms of real time in all.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Network threads run on real time, so a short real sleep lets their answers reach the
            // looper before the next step.
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until the condition holds; false after timeoutMs. */
    public boolean waitFor(Until until, long timeoutMs) throws InterruptedException {
        // The timeout is wall-clock time. Each round advances the looper 50 ms but sleeps only 10
        // ms, so looper time runs well ahead of timeoutMs.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!until.done()) {
            // The condition is checked before the clock, so a condition that already holds returns
            // true even with a timeout of 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /** Grants the activity's pending permission request as the system's permission dialog does
     * (its result comes back through the activity's result dispatch); false if none is pending. */
    public boolean grantPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
        // Only a pending permission request is taken. Any other activity started for a result
        // stays queued.
        if (request == null || !REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            return false;
        }
        // Removes the request just peeked so it is answered only once.
        shadow.getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(EXTRA_NAMES);
        // Grants in the application before answering, so a permission check made while the result
        // is handled sees them granted.
        shadowOf(activity.getApplication()).grantPermissions(names);
        // Every name is granted, index for index. For example, two requested names give {GRANTED,
        // GRANTED}.
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        if (print) {
            System.out.println("[host] grants " + String.join(", ", names));
        }
        Intent data = new Intent().putExtra(EXTRA_NAMES, names).putExtra(EXTRA_RESULTS, results);
        // The result is matched to the request's own intent, so it comes back with the request
        // code the activity used.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
        return true;
    }

    /** The dialog on top, if one is showing. */
    public Dialog shownDialog() {
        // The latest dialog may already be dismissed. isShowing filters that case out.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps the shown view whose text is text (in the dialog on top first, then the activity). */
    public void tap(Activity activity, String text) {
        View v = null;
        Dialog d = shownDialog();
        if (d != null) {
            // The dialog is searched first because it covers the activity. A label shown in both
            // is tapped in the dialog.
            v = findText(d.getWindow().getDecorView(), text);
        }
        if (v == null) {
            v = findText(activity.getWindow().getDecorView(), text);
        }
        if (v == null) {
            // The message lists the visible texts, so a failed tap shows what was on screen.
            throw new AssertionError("nothing shows \"" + text + "\"; shown: " + screenTexts(activity));
        }
        if (print) {
            System.out.println("[host] user taps \"" + text + "\"");
        }
        v.performClick();
    }

    /** Taps the view with the given id. */
    public void tap(Activity activity, int id) {
        // The id must be in this activity's view tree; otherwise v is null and the click throws.
        View v = activity.findViewById(id);
        if (print) {
            System.out.println("[host] user taps " + activity.getResources().getResourceEntryName(id));
        }
        v.performClick();
    }

    private static View findText(View v, String text) {
        // A hidden view hides its whole subtree, so labels inside it cannot be tapped.
        if (!v.isShown()) {
            return null;
        }
        // The match is exact on the whole text. A label with extra spaces or other characters does
        // not match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Texts the user sees: the activity's window, then the dialog on top. */
    public List<String> screenTexts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog d = shownDialog();
        if (d != null) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Unlike findText, this also drops views with no visible area on screen, such as
        // zero-sized or scrolled-off ones.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank texts are skipped and the rest are trimmed. The order is depth-first, the
            // activity's window before the dialog.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Shows a screen: prints its texts (when printing) and writes PNGs of its window and dialog. */
    public List<String> screen(String name, Activity activity) throws IOException {
        shot++;
        List<String> texts = screenTexts(activity);
        // For example, the 7th screen named "main-home" becomes "07-main-home". Past 99 the prefix
        // grows to three digits and the names stop sorting.
        String base = String.format("%02d-%s", shot, name);
        File png = draw(activity.getWindow().getDecorView(), new File(outDir, base + ".png"));
        Dialog d = shownDialog();
        File dpng = d == null ? null : draw(d.getWindow().getDecorView(), new File(outDir, base + "-dialog.png"));
        if (print) {
            System.out.println("== screen " + base + ": " + activity.getClass().getSimpleName()
                    + (d != null ? " + " + d.getClass().getSimpleName() : ""));
            for (String t : texts) {
                System.out.println("   | " + t.replace("\n", "\n   | "));
            }
            System.out.println("   png: " + png + (dpng != null ? ", " + dpng : ""));
        }
        return texts;
    }

    private static File draw(View root, File out) throws IOException {
        // Falls back to 480x800 when the root has not been laid out yet and reports a size of 0.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(out);
        try {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
        return out;
    }
}
