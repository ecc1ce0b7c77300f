package nornetro.fit.booking;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gymbackend.GymBackend;

/**
 * The README's start command (not part of the test run): launches the app as Android does, follows
 * each activity it starts and prints the screen it lands on. -Daccount/-Dpassword also log in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        GymBackend backend = AppRun.startBackend();
        try {
            Activity a = AppRun.follow(AppRun.launch(null));
            String account = System.getProperty("account");
            if (account != null && a.findViewById(R.id.login_btn) != null) {
                System.out.println(AppRun.screen(a));
                ((android.widget.EditText) a.findViewById(R.id.account_et)).setText(account);
                ((android.widget.EditText) a.findViewById(R.id.password_et)).setText(System.getProperty("password", ""));
                a.findViewById(R.id.login_btn).performClick();
                a = AppRun.follow(a);
            }
            System.out.println(AppRun.screen(a));
        } finally {
            if (backend != null) backend.stop();
        }
    }
}
