package nornetro.fit.booking;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Socket;

import gymbackend.GymBackend;

/**
 * The README's start command (not part of the test run): launches the app as Android does, follows
 * each activity it starts and prints the screen it lands on. It starts the backend stand-in unless
 * one already answers. -Daccount/-Dpassword also log in; -Doffline then stops the stand-in it
 * started and launches the app again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        GymBackend backend = null;
        try (Socket running = new Socket("127.0.0.1", AppRun.PORT)) {
            System.out.println("Using the backend stand-in that runs on port " + AppRun.PORT);
        } catch (IOException free) {
            backend = AppRun.startBackend();
        }
        try {
            Activity a = AppRun.follow(AppRun.launch(null));
            String account = System.getProperty("account");
            if (account != null && a.findViewById(R.id.login_btn) != null) {
                System.out.println(AppRun.screen(a));
                ((EditText) a.findViewById(R.id.account_et)).setText(account);
                ((EditText) a.findViewById(R.id.password_et)).setText(System.getProperty("password", ""));
                a.findViewById(R.id.login_btn).performClick();
                a = AppRun.follow(a);
                if (System.getProperty("offline") != null && backend != null) {
                    System.out.println(AppRun.screen(a) + "\n(backend stand-in stopped; launching again)");
                    backend.stop();
                    backend = null;
                    a = AppRun.follow(AppRun.launch(null));
                }
            }
            System.out.println(AppRun.screen(a));
        } finally {
            if (backend != null) backend.stop();
        }
    }
}
