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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gymbackend.GymBackend;
import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

/** Runs the app as Android would under Robolectric: the backend stand-in, launches, waits, reads screens. */
public final class AppRun {
    public static final int PORT = 8089;
    /** The backend stand-in started here; it answers no call while an activity is being set up. */
    public static GymBackend backend;

    private AppRun() {}

    /** Starts the backend stand-in with its seed data (fails when the port is taken: a test uses its own). */
    public static GymBackend startBackend() throws IOException {
        return backend = GymBackend.start(PORT, Paths.get("stubs/backend/seed.json"));
    }

    /** Restarts the backend stand-in on a copy of the seed data changed by edit. */
    public static GymBackend restartBackend(Consumer<JsonObject> edit) throws IOException {
        JsonObject s = JsonParser.parseString(Files.readString(Paths.get("stubs/backend/seed.json"))).getAsJsonObject();
        edit.accept(s);
        Path p = Files.createTempFile("seed", ".json");
        Files.writeString(p, s.toString());
        p.toFile().deleteOnExit();
        if (backend != null) backend.stop();
        return backend = GymBackend.start(PORT, p);
    }

    /** Static state of the app outlives a test in the same sandbox: clears it as a new process would have it. */
    public static void resetStatics() throws Exception {
        for (String name : new String[] {"selectGym", "allGymData", "gymNews", "selectProductData"}) {
            Field f = NorneTroApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field fcm = nornetro.fit.booking.UI.MainActivity.class.getDeclaredField("isFCM");
        fcm.setAccessible(true);
        fcm.set(null, false);
    }

    /** Logs the seed member in through the app's own calls and selects gym number `gym`, as the venue picker does. */
    public static CustomerAtGym signIn(int gym) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Object[] answer = new Object[1];
        SendDataObject login = new SendDataObject();
        login.account = "member";
        login.password = "secret";
        DownloadTask.getInstance().appLogin(c, login, o -> answer[0] = o);
        waitFor(() -> answer[0] != null);
        SendDataObject token = new SendDataObject();
        token.appToken = ((ResponseData) answer[0]).appToken;
        answer[0] = null;
        DownloadTask.getInstance().getCustomerData(c, token, o -> answer[0] = o);
        waitFor(() -> answer[0] != null);
        List<CustomerAtGym> gyms = ((ResponseData) answer[0]).customerAtGym;
        Helper.saveLoginData(c, token.appToken, gyms.get(gym).customerData.id);
        NorneTroApplication.saveAllGymData(gyms);
        NorneTroApplication.setSelectGym(gyms.get(gym));
        return gyms.get(gym);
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
            // A device draws the first frame (and so creates the options menu) long before any answer
            // from a network arrives; the backend here is that much faster, so it waits for setup.
            synchronized (backend != null ? backend : AppRun.class) {
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The controller that drives a started activity's lifecycle (to leave it, return, or turn the phone). */
    public static ActivityController<?> controller(Activity a) {
        return ReflectionHelpers.getField(shadowOf(a), "controller");
    }

    /** Starts, in turn, each activity the app starts, until none follows; returns the last one. */
    public static Activity follow(Activity a) {
        while (true) {
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            if (next[0] == null) return a;
            // a permission request is no activity of the app's
            if (next[0].getComponent() != null) a = start(next[0]);
        }
    }

    /** As follow, but stops at the first activity of class cls without waiting for more; null if none comes. */
    public static <T extends Activity> T followTo(Activity a, Class<T> cls) {
        while (!cls.isInstance(a)) {
            Intent[] next = new Intent[1];
            if (!waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) return null;
            if (next[0].getComponent() != null) a = start(next[0]);
        }
        return cls.cast(a);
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
