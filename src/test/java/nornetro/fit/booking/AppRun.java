package nornetro.fit.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import gymbackend.GymBackend;

/** Runs the app as Android would under Robolectric: the backend stand-in, launches, waits, reads screens. */
public final class AppRun {
    public static final int PORT = 8089;

    private AppRun() {}

    /** Starts the backend stand-in with its seed data, or returns null when one already answers. */
    public static GymBackend startBackend() throws IOException {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return null;
        } catch (IOException free) {
            return GymBackend.start(PORT, Paths.get("stubs/backend/seed.json"));
        }
    }

    /** Runs the main looper until cond holds (background calls to the backend finish meanwhile). */
    public static boolean waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Launches the launcher activity the way Android does. */
    public static Activity launch(Intent extras) {
        Intent i = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) i.putExtras(extras);
        return start(i);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts, in turn, each activity the app starts, until none follows; returns the last one. */
    public static Activity follow(Activity a) {
        while (true) {
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            if (next[0] == null) return a;
            a = start(next[0]);
        }
    }

    /** The texts on screen: the activity's visible views, then a showing dialog's. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder(a.getClass().getName()).append('\n');
        texts(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), sb.append("[dialog]\n"));
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.length() > 0) sb.append("  ").append(t).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
