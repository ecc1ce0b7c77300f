package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import gymbackend.GymBackend;
import nornetro.fit.booking.UI.Login.LoginActivity;
import nornetro.fit.booking.UI.LoadingActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.UI.News.NewFragment;
import nornetro.fit.booking.UI.Venue.SelectVenueActivity;
import nornetro.fit.booking.Util.Helper;

/** Jobs 1-3 and 19-21: launch routing, log in, gym pick, log out, push token, notification launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private GymBackend backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.resetStatics();
        backend = AppRun.startBackend();
        // Granted earlier by the user: MainActivity asks for them otherwise, a system screen follow() cannot start.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Job 1 (no token -> login; several gyms, none stored -> venue picker) and job 2. */
    @Test
    public void loginChecksFieldsThenRoutesToVenuePicker() {
        Activity login = reach(AppRun.launch(null), LoginActivity.class);

        EditText account = login.findViewById(R.id.account_et), password = login.findViewById(R.id.password_et);
        login.findViewById(R.id.login_btn).performClick();
        long end = System.currentTimeMillis() + 500;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(app.getString(R.string.login_empty), String.valueOf(account.getError()));
        assertNull("nothing sent, nothing answered", ShadowDialog.getLatestDialog());

        account.setText("member");
        password.setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(AppRun.screen(login).contains("wrong account or password"));
        assertNull(Helper.getToken(app));
        ShadowDialog.getLatestDialog().dismiss();

        password.setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        reach(login, SelectVenueActivity.class);
        assertNotNull(Helper.getToken(app));
        assertNull(Helper.getSelectGymData());
    }

    /** Job 1 (a stored gym still listed -> main) and job 3 through the drawer's venue setting. */
    @Test
    public void storedGymOpensMainAndPickingAnotherStoresIt() throws Exception {
        AppRun.signIn(0);
        AppRun.resetStatics();
        Activity main = loaded(reach(AppRun.launch(null), MainActivity.class));
        assertEquals("gym001", NorneTroApplication.getSelectGym().gymData.gymId);

        nav(main).getMenu().performIdentifierAction(R.id.nav_venue_setting, 0);
        Activity venue = reach(main, SelectVenueActivity.class);
        String screen = AppRun.screen(venue);
        assertTrue(screen, screen.contains("City Gym Central") && screen.contains("City Gym Riverside"));
        RecyclerView list = venue.findViewById(R.id.venue_rcv);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        main = reach(venue, MainActivity.class);
        assertEquals("gym002", Helper.getSelectGymData().gymData.gymId);
        assertEquals("cus-b1", Helper.getUserID(app));
        assertTrue(AppRun.screen(main).contains(app.getString(R.string.is_day_off)));
    }

    /** Job 1: one gym -> saved with its customer id and selected, main without the picker. */
    @Test
    public void singleGymIsSavedAndOpensMain() throws Exception {
        backend = AppRun.restartBackend(seed -> seed.getAsJsonArray("customers").remove(1));

        Activity login = reach(AppRun.launch(null), LoginActivity.class);
        ((EditText) login.findViewById(R.id.account_et)).setText("member");
        ((EditText) login.findViewById(R.id.password_et)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        reach(login, MainActivity.class);
        assertEquals("cus-a1", Helper.getUserID(app));
        assertEquals("gym001", Helper.getSelectGymData().gymData.gymId);
    }

    /** Job 1: a token the backend no longer knows gets no gym list -> login. */
    @Test
    public void unknownTokenGetsNoGymsAndOpensLogin() throws Exception {
        AppRun.signIn(0);
        backend.stop();
        backend = AppRun.startBackend();
        AppRun.resetStatics();
        reach(AppRun.launch(null), LoginActivity.class);
        assertNull(NorneTroApplication.getAllGymData());
    }

    /** Job 1: no answer -> no_net dialog; OK finishes the app. */
    @Test
    public void noAnswerShowsNoNetAndOkFinishes() {
        AppRun.signIn(0);
        backend.stop();
        backend = null;
        Activity loading = AppRun.launch(null);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(AppRun.screen(loading).contains(app.getString(R.string.no_net)));
        ShadowDialog.getLatestDialog().onBackPressed(); // back (or a touch outside) leaves it up: only OK goes on
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.waitFor(loading::isFinishing));
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    /** Job 19: log out from the drawer clears the stored login and shows the login screen. */
    @Test
    public void logoutClearsLoginAndOpensLogin() {
        AppRun.signIn(0);
        Activity main = loaded(reach(AppRun.launch(null), MainActivity.class));
        nav(main).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(main.isFinishing());
        reach(main, LoginActivity.class);
        assertNull(Helper.getToken(app));
        assertNull(Helper.getUserID(app));
        assertNull(Helper.getSelectGymData());
    }

    /** Job 20: the push token goes to the backend once, not again when main starts for another gym. */
    @Test
    public void pushTokenSentOnce() {
        AppRun.signIn(0);
        reach(AppRun.launch(null), MainActivity.class);
        assertTrue(AppRun.waitFor(() -> !backend.fcmTokens().isEmpty()));
        String token = Helper.getFCMToken();
        assertEquals(Collections.singletonMap("cus-a1", token), backend.fcmTokens());

        AppRun.signIn(1);
        Activity main = reach(AppRun.launch(null), MainActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick(); // day-off notice
        loaded(main);
        assertEquals(Collections.singletonMap("cus-a1", token), backend.fcmTokens());
    }

    /** Job 21: a news notification picks its gym (not saved) and opens that gym's news page. */
    @Test
    public void newsNotificationOpensNewsOfItsGym() throws Exception {
        AppRun.signIn(1);
        AppRun.resetStatics();
        Intent extras = new Intent().putExtra("body", "{\"type\":\"news\",\"gymId\":\"gym001\"}");
        Activity main = reach(AppRun.launch(extras), MainActivity.class);
        assertEquals("gym001", NorneTroApplication.getSelectGym().gymData.gymId);
        assertEquals("gym002", Helper.getSelectGymData().gymData.gymId);
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        assertTrue(AppRun.waitFor(() -> fm.findFragmentById(R.id.context_ll) instanceof NewFragment
                && AppRun.screen(main).contains("New spinning bikes")));
        assertEquals(R.id.nav_venue_news, nav(main).getCheckedItem().getItemId());
    }

    /** Follows the activities the app starts, as Android would, up to the one of class cls. */
    private static Activity reach(Activity from, Class<? extends Activity> cls) {
        Activity a = AppRun.followTo(from, cls);
        assertNotNull("no " + cls.getSimpleName() + " after " + from.getClass().getSimpleName(), a);
        return a;
    }

    /** Waits until main's first load has opened a page (its progress dialog blocks the drawer until then). */
    private static Activity loaded(Activity main) {
        assertTrue(AppRun.waitFor(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.context_ll) != null));
        return main;
    }

    private static NavigationView nav(Activity main) {
        return main.findViewById(R.id.nav_view);
    }
}
