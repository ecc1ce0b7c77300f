/*
 * Robolectric tests that drive MainActivity through its drawer into order history, worksheet
 * history, coach sessions and the QR scanner, talking to a GymBackend that is started before each
 * test and stopped after it. Each test starts the main screen with main() or startMain(), which
 * wait for the first load and the start-up dialogs and then close them. open() then picks a drawer
 * item and waits until the page's list has rows. Assertions read only visible views, either in the
 * page's swipe_target list or in dialogs found through ShadowDialog. Some tests hold the backend's
 * monitor while they change page or recreate the activity, for the steps their comments describe
 * as happening before the answer comes.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordazo.qrcodeview.QRCodeView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gymbackend.GymBackend;
import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.UI.CoachBooking.CoachBookingFragment;
import nornetro.fit.booking.UI.History.OrderFragment;
import nornetro.fit.booking.UI.History.WorksheetHistoryFragment;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.UI.Qrcode.ScanQrcodeFragment;

/** Jobs 8 (order history), 9 (worksheet history), 10 (coach sessions), 15 (scan a QR code). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HistoryTest {
    /**
     * Set in setUp and replaced by restartBackend in one test; tearDown stops whichever is
     * current, and its null check covers a setUp that failed before assigning it.
     */
    private GymBackend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before the backend starts; the tests depend on static state such as
        // MainActivity.orders and the selected gym in NorneTroApplication, which outlives a single
        // test in the same process.
        AppRun.resetStatics();
        backend = AppRun.startBackend();
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    // ---- job 8: order history ----

    @Test
    public void orderHistoryListsOldestFirstAndFiltersByType() {
        MainActivity a = main();
        View page = open(a, R.id.nav_order_history, OrderFragment.class);
        String rows = rows(page);
        // rows joins the texts top to bottom, so comparing indexOf positions checks display order;
        // passing rows as the message prints the whole list on failure.
        assertTrue(rows, rows.indexOf("10 group classes") < rows.indexOf("20 points")
                && rows.indexOf("20 points") < rows.indexOf("Monthly pass"));
        Spinner spinner = page.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Picks the entry by its label, compared with equals against the adapter item, so the item
        // must be that exact string; if no entry matches, the selection stays unchanged.
        for (int i = 0; i < spinner.getCount(); i++) if ("Points".equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        // The spinner's selection listener runs on the main looper, so it is idled before the
        // names are read.
        settle();
        // names adds a newline after every visible name, so exactly one remaining row gives "20
        // points\n".
        assertEquals("20 points\n", names(page));
    }

    @Test
    public void orderHistoryReloadKeepsOneFilterEntryPerType() {
        MainActivity a = main();
        View page = open(a, R.id.nav_order_history, OrderFragment.class);
        reload(a);
        // The count after a reload must match what one load produces; entries added again on each
        // reload would raise it.
        assertEquals(4, ((Spinner) page.findViewById(R.id.spinner)).getCount());
        select(a, R.id.nav_booking_list);
        // This reload happens while another page is shown, and the order page reopened afterwards
        // must still show the same count.
        reload(a); // the order page is off screen now
        page = open(a, R.id.nav_order_history, OrderFragment.class);
        assertEquals(4, ((Spinner) page.findViewById(R.id.spinner)).getCount());
    }

    @Test
    public void orderHistoryOfOneTypeHasNoFilter() {
        MainActivity a = main();
        // Every cached order is rewritten to one type before the page is built, leaving a single
        // type to filter on.
        for (OrdersData o : MainActivity.orders) o.type = "month"; // a member with monthly orders only
        View page = open(a, R.id.nav_order_history, OrderFragment.class);
        assertEquals(View.GONE, page.findViewById(R.id.spinner).getVisibility());
        // With the spinner hidden, all three orders must still be listed.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }

    // ---- job 9: worksheet history ----

    @Test
    public void worksheetHistoryFetchesEachTabOnce() {
        MainActivity a = main();
        View page = open(a, R.id.nav_worksheet_history, WorksheetHistoryFragment.class);
        String personal = rows(page);
        assertTrue(personal, personal.contains("Strength 1:1") && personal.contains("Checked in") && personal.contains("Closed"));
        pause(300); // the first visit asks twice (check listener and onResume): the later answer lands first
        page.findViewById(R.id.gclass_rb).performClick();
        // A progress dialog right after the click shows that the group tab started its own fetch.
        assertTrue(loading());
        AppRun.waitFor(() -> !loading());
        settle();
        String group = rows(page);
        assertTrue(group, group.indexOf("Pilates") < group.indexOf("Spinning") && group.indexOf("Spinning") < group.indexOf("Yoga"));
        page.findViewById(R.id.pc_rb).performClick();
        // No progress dialog after switching back means the tab reused the list it already held,
        // which the equal rows then confirm.
        assertFalse("switching back fetched again", loading());
        settle();
        assertEquals(personal, rows(page));
        page.findViewById(R.id.gclass_rb).performClick();
        assertFalse("switching back fetched again", loading());
        settle();
        assertEquals(group, rows(page));
    }

    @Test
    public void worksheetLeftBeforeItsAnswer_groupAnswerAfterSwitchingBackStaysOffThePersonalTab() {
        MainActivity a = main();
        select(a, R.id.nav_worksheet_history);
        // Running the pending transaction creates the worksheet page at once, so its request goes
        // out before the page is left.
        a.getSupportFragmentManager().executePendingTransactions(); // the page asks for its list
        select(a, R.id.nav_order_history); // and is left before the answer
        a.getSupportFragmentManager().executePendingTransactions();
        pause(300);
        // The late answer arrives during the pause and must not have replaced the order page.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.context_ll) instanceof OrderFragment);

        View page = open(a, R.id.nav_worksheet_history, WorksheetHistoryFragment.class);
        pause(300);
        String personal = rows(page);
        page.findViewById(R.id.gclass_rb).performClick(); // asks for the group classes
        page.findViewById(R.id.pc_rb).performClick(); // and is back before they come
        AppRun.waitFor(() -> !loading());
        settle();
        // The group answer arrives after the personal tab is back and must leave its rows
        // unchanged.
        assertEquals(personal, rows(page));
    }

    @Test
    public void worksheetPersonalAnswerAfterSwitchingBackStaysOffTheGroupTab() throws Exception {
        // With an empty session list the personal tab holds nothing, so selecting it again on the
        // later click fetches again.
        backend = AppRun.restartBackend(s -> s.add("coachSessions", new JsonArray())); // no personal classes
        MainActivity a = main();
        select(a, R.id.nav_worksheet_history);
        AppRun.waitFor(() -> !loading());
        pause(300);
        // open() is not used here because it waits for list rows, and the personal list is empty.
        View page = a.getSupportFragmentManager().findFragmentById(R.id.context_ll).requireView();
        page.findViewById(R.id.gclass_rb).performClick();
        AppRun.waitFor(() -> !loading());
        settle();
        String group = rows(page);
        assertTrue(group, group.contains("Yoga"));
        page.findViewById(R.id.pc_rb).performClick(); // asks again (none held)
        page.findViewById(R.id.gclass_rb).performClick(); // and is back before the answer
        AppRun.waitFor(() -> !loading());
        settle();
        assertEquals(group, rows(page));
    }

    // ---- job 10: coach sessions ----

    @Test
    public void coachSessionSignedWithSignPasswordShowsSignedOnReload() {
        MainActivity a = main();
        View page = open(a, R.id.nav_coach_booking, CoachBookingFragment.class);
        String rows = rows(page);
        assertTrue(rows, rows.contains("Strength 1:1") && rows.contains("Yoga 1:1") && rows.contains("Coach: Jason Huang"));
        // Only one of the listed sessions offers signing; none shows as signed yet.
        assertEquals(1, count(page, R.id.check_in_bt));
        assertEquals(0, count(page, R.id.check_done_bt));
        click(page, R.id.check_in_bt);
        clickOk(dialog("Sign this session with coach Jason Huang?"));
        clickOk(dialog("Session signed"));
        // The signed button appears only once the list is shown again after the sign, so the test
        // waits for it.
        AppRun.waitFor(() -> count(page, R.id.check_done_bt) == 1);
        assertEquals(0, count(page, R.id.check_in_bt));
    }

    @Test
    public void coachSessionWithWrongSignPasswordIsRefused() {
        // startMain is used instead of main() so that signing in again does not replace the gym
        // record edited here.
        CustomerAtGym gym = AppRun.signIn(0);
        gym.customerData.signPassword = "0000"; // the stored sign password no longer matches the gym's
        NorneTroApplication.setSelectGym(gym);
        MainActivity a = startMain();
        View page = open(a, R.id.nav_coach_booking, CoachBookingFragment.class);
        click(page, R.id.check_in_bt);
        clickOk(dialog("Sign this session with coach Jason Huang?"));
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.util_server_error), ShadowToast.getTextOfLatestToast());
        settle();
        // After the refusal the session still offers signing.
        assertEquals(1, count(page, R.id.check_in_bt));
    }

    @Test
    public void coachSessionAddedToCalendar() {
        // Registering under CalendarContract.AUTHORITY routes the app's calendar queries and
        // inserts to FakeCalendar; startMain grants both calendar permissions its checks require.
        FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        MainActivity a = main();
        View page = open(a, R.id.nav_coach_booking, CoachBookingFragment.class);
        assertEquals(2, count(page, R.id.calender_bt));
        click(page, R.id.calender_bt);
        assertEquals(a.getString(R.string.add_to_calender_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(page, R.id.calender_bt));
        ContentValues event = calendar.events.get(0);
        assertEquals("Yoga 1:1", event.getAsString(CalendarContract.Events.TITLE));
        // End minus start is 3,600,000 ms, one hour.
        assertEquals(3600000L, event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals("City Gym / Central", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(60, (int) calendar.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void coachSessionNotAddedToACalendarSharedWithThePhone() {
        FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        calendar.owner = "team@example.com";
        View page = open(main(), R.id.nav_coach_booking, CoachBookingFragment.class);
        click(page, R.id.calender_bt);
        assertTrue(calendar.events.isEmpty());
        assertEquals(2, count(page, R.id.calender_bt));
    }

    @Test
    public void coachSessionAnswersAfterThePageIsLeftAreDropped() {
        MainActivity a = main();
        synchronized (backend) { // another page is chosen before the list comes
            select(a, R.id.nav_coach_booking);
            settle();
            select(a, R.id.nav_booking_history);
            settle();
        }
        View page = open(a, R.id.nav_coach_booking, CoachBookingFragment.class);
        click(page, R.id.check_in_bt);
        ActivityController<?> c = AppRun.controller(a);
        // Cleared so the wait below can tell when the recreated activity has loaded again.
        MainActivity.orders = null;
        synchronized (backend) { // the phone is turned while the sign request runs
            clickOk(dialog("Sign this session with coach Jason Huang?"));
            c.recreate();
        }
        // Three showing alerts are the start-up dialogs of the recreated activity.
        AppRun.waitFor(() -> MainActivity.orders != null && alerts() == 3);
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        // The page is reopened from the new activity, because the old one is gone after recreate.
        page = open((MainActivity) c.get(), R.id.nav_coach_booking, CoachBookingFragment.class);
        // One signed session shows the sign request finished even though the activity was
        // recreated meanwhile.
        assertEquals(1, count(page, R.id.check_done_bt));
    }

    // ---- job 15: scan a QR code ----

    @Test
    public void scanGymCodeAfterCameraGrantIsSentToPos() {
        MainActivity a = scanner(PackageManager.PERMISSION_GRANTED);
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.context_ll);
        assertTrue(f instanceof ScanQrcodeFragment);
        scan(f, "MohotId=gym001");
        // Waiting for the success dialog first ensures the request has been sent before the
        // backend's record is checked.
        dialog(a.getString(R.string.success_scan_qr_code));
        assertEquals(1, backend.qrScans().size());
        // The gym id comes from the scanned text and the customer id from the signed-in customer.
        assertEquals("gym001", backend.qrScans().get(0).get("gymId").getAsString());
        assertEquals("cus-a1", backend.qrScans().get(0).get("customerId").getAsString());
    }

    @Test
    public void scanOtherTextShowsErrorAndSendsNothing() {
        MainActivity a = scanner(PackageManager.PERMISSION_GRANTED);
        scan(a.getSupportFragmentManager().findFragmentById(R.id.context_ll), "https://example.com/gym001");
        // A code without the expected form shows the error dialog and sends no request at all.
        dialog(a.getString(R.string.qrcode_error));
        assertEquals(0, backend.qrScans().size());
    }

    @Test
    public void scanOfAGymTheServerRefusesShowsAnError_alsoWhenTheAnswerComesAfterLeaving() {
        MainActivity a = scanner(PackageManager.PERMISSION_GRANTED);
        scan(a.getSupportFragmentManager().findFragmentById(R.id.context_ll), "MohotId=gym999");
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.util_server_error), ShadowToast.getTextOfLatestToast());
        // A refused gym must leave no success dialog showing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing() && texts(d.getWindow().getDecorView(), new StringBuilder()).contains(a.getString(R.string.success_scan_qr_code)));

        // The second scan is left at once, so the refusal arrives while the order page is shown.
        scan(a.getSupportFragmentManager().findFragmentById(R.id.context_ll), "MohotId=gym999");
        select(a, R.id.nav_order_history);
        a.getSupportFragmentManager().executePendingTransactions();
        pause(300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.context_ll) instanceof OrderFragment);
        // No progress dialog may remain on the order page after that late answer.
        assertFalse(loading());
    }

    @Test
    public void cameraDeniedOrItsRequestInterruptedOpensNoScanner() {
        MainActivity a = scanner(PackageManager.PERMISSION_DENIED);
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.context_ll) instanceof ScanQrcodeFragment);
        // Empty arrays are what Android delivers when the permission request is interrupted.
        a.onRequestPermissionsResult(MainActivity.REQUEST_CODE_QRCODE_PERMISSIONS, new String[0], new int[0]); // interrupted: no answer
        settle();
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.context_ll) instanceof ScanQrcodeFragment);
    }

    // ---- helpers ----

    /**
     * Main screen of gym001 after its first load, the start-up dialogs (offer, news, expiry) shown and
     * closed. The calendar is allowed, as the user answered when the app first asked.
     */
    private static MainActivity main() {
        AppRun.signIn(0);
        return startMain();
    }

    private static MainActivity startMain() {
        // Granted before the activity starts, so FakeCalendar's permission checks pass in every
        // test that uses it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // Cleared so the wait can tell when this activity's first load has filled it.
        MainActivity.orders = null;
        MainActivity a = (MainActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // All three alerts must be showing before dismissing; dismissing earlier would leave a
        // later one open.
        AppRun.waitFor(() -> MainActivity.orders != null && alerts() == 3);
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        return a;
    }

    /** Opens the drawer item as MainActivity does and returns the page once its data is shown. */
    private static View open(MainActivity a, int item, Class<? extends Fragment> page) {
        select(a, item);
        // The page counts as ready only when it is the right fragment class, has a view, shows no
        // progress dialog and has at least one list row.
        AppRun.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.context_ll);
            return page.isInstance(f) && f.getView() != null && !loading()
                    && ((RecyclerView) f.getView().findViewById(R.id.swipe_target)).getChildCount() > 0;
        });
        settle();
        return a.getSupportFragmentManager().findFragmentById(R.id.context_ll).requireView();
    }

    /** Chooses "scan QR code", is asked for the camera and answers as Android would. */
    private static MainActivity scanner(int answer) {
        MainActivity a = main();
        select(a, R.id.nav_qr_code_old);
        settle();
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.context_ll) instanceof ScanQrcodeFragment);
        // The scanner must not open before the answer, and the last request must be for the camera
        // with the QR request code.
        assertEquals(MainActivity.REQUEST_CODE_QRCODE_PERMISSIONS, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is also made at application level, so a later permission check agrees with the
        // answer passed below.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(MainActivity.REQUEST_CODE_QRCODE_PERMISSIONS, new String[] {Manifest.permission.CAMERA}, new int[] {answer});
        settle();
        return a;
    }

    /** The camera's decoder delivers a code. */
    private static void scan(Fragment f, String text) {
        ((QRCodeView) f.requireView().findViewById(R.id.zxingview)).onResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    private static void reload(MainActivity a) {
        settle();
        // The reload runs through the options menu item, as a tap would.
        shadowOf(a).clickMenuItem(R.id.action_reload);
        // A reload is done when its progress dialog is gone.
        AppRun.waitFor(() -> !loading());
        settle();
    }

    /** Chooses a drawer item as MainActivity itself does. */
    private static void select(MainActivity a, int item) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Checking the item and then performing its action runs the drawer's selection listener as
        // a tap on it would.
        nav.setCheckedItem(item);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    private static void pause(long ms) {
        try {
            // A real sleep lets the backend's threads answer; settle then runs whatever those
            // answers posted.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        settle();
    }

    private static void settle() {
        // Advances the paused main looper's clock by 100 ms, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean loading() {
        // A showing ProgressDialog is taken as the sign that a request is still running.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    private static int alerts() {
        int n = 0;
        // Only androidx AlertDialogs that are showing are counted.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) n++;
        return n;
    }

    /** The showing dialog whose texts contain text, once it shows. */
    private static Dialog dialog(String text) {
        // A one-element array, because the lambda cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        AppRun.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && texts(d.getWindow().getDecorView(), new StringBuilder()).contains(text)) found[0] = d;
            return found[0] != null;
        });
        assertNotNull("no dialog: " + text, found[0]);
        return found[0];
    }

    /**
     * In these dialogs the confirming button sits in the negative slot.
     */
    private static void clickOk(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** Clicks the first visible view with this id in the page's list. */
    private static void click(View page, int id) {
        // Only the first match is clicked; if nothing matches, nothing happens.
        for (View v : views(page, id)) {
            v.performClick();
            settle();
            return;
        }
    }

    private static int count(View page, int id) {
        // Settling first lets the list lay out any pending changes before counting.
        settle();
        return views(page, id).size();
    }

    private static List<View> views(View page, int id) {
        List<View> out = new ArrayList<>();
        // Only the list's current children are searched, so rows not laid out are missed; the
        // h1600dp screen height gives room for every row here.
        RecyclerView list = page.findViewById(R.id.swipe_target);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Hidden matches are skipped, so a button hidden by its row counts as absent.
            if (v != null && v.getVisibility() == View.VISIBLE) out.add(v);
        }
        return out;
    }

    private static String rows(View page) {
        return texts(page.findViewById(R.id.swipe_target), new StringBuilder());
    }

    private static String names(View page) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(page, R.id.name_tv)) sb.append(((TextView) v).getText()).append('\n');
        return sb.toString();
    }

    private static String texts(View v, StringBuilder sb) {
        // A hidden view is skipped along with everything inside it.
        if (v.getVisibility() != View.VISIBLE) return sb.toString();
        // Any TextView, buttons included, adds its text followed by a newline.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        return sb.toString();
    }
}
