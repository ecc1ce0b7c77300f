package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gymbackend.GymBackend;
import nornetro.fit.booking.Receiver.BeaconBroadcastReceiver;
import nornetro.fit.booking.Service.BeaconService;
import nornetro.fit.booking.UI.Booking.BookingFragment;
import nornetro.fit.booking.UI.MainActivity;

/**
 * Jobs 5 (booking list), 23 (grouped booking list), 7 (booking history) and 22 (beacons), against the
 * seed: gym001 has rpEnable 1, cancelLimit 60, qrcodeGen1 1; tomorrow Yoga (free) and Spinning (full),
 * in two days Pilates (lock 1) and the booked Boxing; booked today HIIT (in 40 min), yesterday Core
 * (checked in), in five days Stretch. The screen is tall so that every row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class BookingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GymBackend backend;
    private FakeCalendar calendar;

    @Before
    public void setUp() throws Exception {
        AppRun.resetStatics();
        backend = AppRun.startBackend();
        calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    // ---- job 5: booking list ----

    @Test
    public void bookAClassWithAFriendThenCancelIt() {
        MainActivity m = main(0);
        nav(m, R.id.nav_booking_list);
        TabLayout tabs = m.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(MainActivity.dates, titles);
        assertEquals(6, titles.size()); // today up to the day of the last class (Stretch, in 5 days)
        assertEquals(new SimpleDateFormat("MM-dd (E)").format(new java.util.Date()), titles.get(0));
        RecyclerView tomorrow = day(m, 1);
        assertEquals("Yoga|Group class|09:00 Seats left: 12 Classes: 1|All levels|Coach: Mia|Book|", texts(row(tomorrow, "Yoga")));
        assertEquals("Spinning|Points|18:00 Seats left: 0 Points: 2|Full class|Coach: Sara|Book|", texts(row(tomorrow, "Spinning")));

        row(tomorrow, "Yoga").findViewById(R.id.booking_bt).performClick();
        Dialog extra = shown(app.getString(R.string.add_rp));
        extra.findViewById(R.id.no_1).performClick();
        press(app.getString(R.string.add_rp), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, polls()); // the stand-in answers Pending first
        assertNotNull(shown(app.getString(R.string.reserved)));
        assertEquals(1, calendar.events.size());
        ContentValues e = calendar.events.get(0);
        assertEquals("Yoga", e.getAsString(Events.TITLE));
        assertEquals("k2", e.getAsString(Events.UID_2445));
        assertEquals("City Gym / Central", e.getAsString(Events.EVENT_LOCATION));
        assertEquals(millis(LocalDate.now().plusDays(1).atTime(9, 0)), (long) e.getAsLong(Events.DTSTART));
        assertEquals(60 * 60000L, e.getAsLong(Events.DTEND) - e.getAsLong(Events.DTSTART));
        press(app.getString(R.string.reserved), AlertDialog.BUTTON_NEGATIVE);
        reloaded();
        // the member and one friend take two seats
        assertEquals("Yoga|Group class|09:00 Seats left: 10 Classes: 1|All levels|Coach: Mia|Cancel|", texts(row(day(m, 1), "Yoga")));

        cancel(day(m, 1), "Yoga");
        press(app.getString(R.string.cancel_appointment_done), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(calendar.events.isEmpty());
        reloaded();
        assertEquals("Yoga|Group class|09:00 Seats left: 12 Classes: 1|All levels|Coach: Mia|Book|", texts(row(day(m, 1), "Yoga")));
    }

    @Test
    public void fullWaitlistAndOverLimitBookingsAreRefused() {
        MainActivity m = main(0);
        // a full class: asked for extra people, polled, not reserved, no calendar event
        book(day(m, 1), "Spinning");
        assertEquals(2, polls());
        press(app.getString(R.string.not_reserved), AlertDialog.BUTTON_NEGATIVE);
        reloaded();
        // a locked class is a waitlist request: no extra people, and the first answer settles it
        View pilates = row(day(m, 2), "Pilates");
        assertEquals("Waitlist", ((TextView) pilates.findViewById(R.id.booking_bt)).getText().toString());
        pilates.findViewById(R.id.booking_bt).performClick();
        assertNull(shown(app.getString(R.string.add_rp)));
        assertEquals(1, polls());
        press(app.getString(R.string.is_alternate_context), AlertDialog.BUTTON_NEGATIVE);
        reloaded();
        assertTrue(calendar.events.isEmpty());
        // at the class booking limit (HIIT and Core count) any booking is an error and sends nothing
        NorneTroApplication.setOverBookingClassType(2);
        row(day(m, 1), "Yoga").findViewById(R.id.booking_bt).performClick();
        assertNotNull(shown(app.getString(R.string.is_over_booking_class)));
        assertNull(shown(app.getString(R.string.add_rp)));
        assertNull(shown(app.getString(R.string.upload_booking_data)));
    }

    @Test
    public void refusedCalendarStillReservesWithoutAnEvent() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity m = main(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        book(day(m, 1), "Yoga");
        assertEquals(2, polls());
        assertNotNull(shown(app.getString(R.string.reserved)));
        assertTrue(calendar.events.isEmpty());
    }

    @Test
    public void reservationLeftWhileSettlingSettlesOnReturn() throws Exception {
        MainActivity m = main(0);
        book(day(m, 1), "Yoga");
        leaveAndReturn(m, false); // while the first check waits
        leaveAndReturn(m, true); // while the first check is asked: it answers Pending
        assertEquals(1, polls());
        assertNotNull(shown(app.getString(R.string.reserved)));
        assertEquals(1, calendar.events.size());
    }

    @Test
    public void dayOffHidesBookingOnlyOnDaysOff() {
        MainActivity m = main(1); // Riverside: day off today up to in two days, rpEnable 0
        View aqua = row(day(m, 1), "Aqua Fit");
        assertEquals("Aqua Fit|Group class|11:00 Seats left: 11 Classes: 1|Pool|Coach: Tom|", texts(aqua));
        View lap = row(day(m, 4), "Lap Swim");
        lap.findViewById(R.id.booking_bt).performClick();
        assertNull(shown(app.getString(R.string.add_rp)));
        assertEquals(2, polls());
        assertNotNull(shown(app.getString(R.string.reserved)));
    }

    @Test
    public void answersComingAfterThePhoneIsTurnedAreDropped_historyToo() throws Exception {
        MainActivity m = main(0);
        nav(m, R.id.nav_booking_history);
        RecyclerView history = m.findViewById(nornetro.fit.engym.R.id.swipe_target);
        m = turned(m, () -> cancel(history, "Boxing"));
        assertTrue(texts(row(day(m, 2), "Boxing")).endsWith("|Book|"));
        m = bookTurned(m, day(m, 1));
        RecyclerView d1 = day(m, 1);
        assertTrue(texts(row(d1, "Yoga")).endsWith("|Cancel|")); // reserved while turned
        m = turned(m, () -> cancel(d1, "Yoga"));
        RecyclerView d1b = day(m, 1);
        assertTrue(texts(row(d1b, "Yoga")).endsWith("|Book|"));
        backend = AppRun.restartBackend(s -> s.getAsJsonArray("classes").remove(3)); // Spinning withdrawn meanwhile
        turned(m, () -> book(d1b, "Spinning"));
    }

    // ---- job 23: grouped booking list ----

    @Test
    public void groupedListFoldsClassesUnderTheirDate() {
        RecyclerView rv = grouped(main(0));
        String all = "d0|HIIT|d1|Yoga|Spinning|d2|Pilates|Boxing|d3|Circuit|d4|Open Sparring|d5|Stretch|";
        assertEquals(dates(all), titles(rv));
        rv.getChildAt(0).performClick();
        AppRun.waitFor(() -> true);
        assertEquals(dates(all.replace("HIIT|", "")), titles(rv));
        rv.getChildAt(0).performClick();
        AppRun.waitFor(() -> true);
        assertEquals(dates(all), titles(rv));
    }

    @Test
    public void groupedListReservesAndCancelsAsTheBookingList() throws Exception {
        backend = AppRun.restartBackend(s -> s.getAsJsonArray("classes").get(2).getAsJsonObject().addProperty("at", "12:30")); // Yoga
        RecyclerView rv = grouped(main(0));
        addBoxingEvent();
        book(rv, "Yoga");
        assertEquals(2, polls());
        press(app.getString(R.string.reserved), AlertDialog.BUTTON_NEGATIVE);
        reloaded();
        // cancelling Boxing removes its own event, not the one of the class booked last
        cancel(rv, "Boxing");
        press(app.getString(R.string.cancel_appointment_done), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, calendar.events.size());
        assertEquals("k2", calendar.events.get(0).getAsString(Events.UID_2445));
        assertEquals(millis(LocalDate.now().plusDays(1).atTime(12, 30)), (long) calendar.events.get(0).getAsLong(Events.DTSTART));
    }

    @Test
    public void groupedListReservationLeftWhileSettlingSettlesOnReturnWithoutASharedCalendar() throws Exception {
        calendar.owner = "team@example.com"; // the phone's only calendar is shared with it
        MainActivity m = main(0);
        book(grouped(m), "Yoga");
        leaveAndReturn(m, false);
        leaveAndReturn(m, true);
        assertEquals(1, polls());
        assertNotNull(shown(app.getString(R.string.reserved)));
        assertTrue(calendar.events.isEmpty());
    }

    @Test
    public void groupedListAnswersComingAfterThePhoneIsTurnedAreDropped() throws Exception {
        MainActivity m = main(0);
        m = bookTurned(m, grouped(m));
        RecyclerView g = grouped(m);
        assertTrue(texts(row(g, "Yoga")).endsWith("|Cancel|"));
        m = turned(m, () -> cancel(g, "Yoga"));
        RecyclerView g2 = grouped(m);
        assertTrue(texts(row(g2, "Yoga")).endsWith("|Book|"));
        backend = AppRun.restartBackend(s -> s.getAsJsonArray("classes").remove(3));
        turned(m, () -> book(g2, "Spinning"));
    }

    // ---- job 7: booking history ----

    @Test
    public void bookingHistoryListsByDateAndCancels() {
        MainActivity m = main(0);
        nav(m, R.id.nav_booking_history);
        RecyclerView rv = m.findViewById(nornetro.fit.engym.R.id.swipe_target);
        assertEquals("Core|HIIT|Boxing|Stretch|", titles(rv));
        assertTrue(texts(row(rv, "Core")).endsWith("Checked in|Finished|"));
        assertTrue(texts(row(rv, "HIIT")).endsWith("Check-in|Booked|")); // inside the cancel limit
        assertTrue(texts(row(rv, "Boxing")).endsWith("Check-in|Cancel|"));

        addBoxingEvent();
        cancel(rv, "Boxing");
        press(app.getString(R.string.cancel_appointment_done), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(calendar.events.isEmpty());
        reloaded();
        assertEquals("Core|HIIT|Stretch|", titles(rv));
    }

    @Test
    @Config(qualifiers = "h480dp")
    public void bookingHistoryRowsKeepTheirOwnStateWhenScrolledAndCancelled() throws Exception {
        // also booked: Yoga and Spinning; two rows fit on the screen
        backend = AppRun.restartBackend(s -> { for (int k : new int[] {2, 3}) s.getAsJsonArray("classes").get(k)
                .getAsJsonObject().add("booked", JsonParser.parseString("{\"cus-a1\": {\"numP\": 0, \"rCf\": 0}}")); });
        MainActivity m = main(0);
        nav(m, R.id.nav_booking_history);
        RecyclerView rv = m.findViewById(nornetro.fit.engym.R.id.swipe_target);
        scroll(rv, 100);
        // the list's layout manager prints, and skips, a layout that finds the rows out of step with the list
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            cancel(rv, "Boxing");
            press(app.getString(R.string.cancel_appointment_done), AlertDialog.BUTTON_NEGATIVE);
            reloaded();
        } finally {
            System.setErr(stderr);
        }
        assertFalse(err.toString(), err.toString().contains("Inconsistency detected"));
        assertEquals("Spinning|Stretch|", titles(rv));
        scroll(rv, -100);
    }

    @Test
    public void checkInQrOpensInsideItsWindowOnly() throws Exception {
        MainActivity m = main(0);
        nav(m, R.id.nav_booking_history);
        RecyclerView rv = m.findViewById(nornetro.fit.engym.R.id.swipe_target);
        row(rv, "HIIT").findViewById(R.id.check_in_bt).performClick();
        AppRun.waitFor(() -> true);
        Dialog qr = ShadowDialog.getLatestDialog();
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.goProDialogImage)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals("{\"id\":\"cus-a1\",\"classId\":\"k1\",\"countType\":\"gclass\",\"gymId\":\"gym001\"}", text);
        ((AlertDialog) qr).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Boxing starts in two days at 19:00: check-in opens cancelLimit less one minute before
        row(rv, "Boxing").findViewById(R.id.check_in_bt).performClick();
        assertNotNull(shown(app.getString(R.string.check_out_time, LocalDate.now().plusDays(2) + " 18:01")));
    }

    // ---- job 22: beacons ----

    @Test
    public void nearGymBeaconShowsCheckInWhileHistoryShows() {
        MainActivity m = main(0);
        shadowOf(app).clearStartedServices();
        nav(m, R.id.nav_booking_history);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconService.class.getName(), started.getComponent().getClassName());
        BeaconService service = Robolectric.buildService(BeaconService.class, started).create().get();
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        RecyclerView rv = m.findViewById(nornetro.fit.engym.R.id.swipe_target);
        Region all = new Region("all-region-beacon", null, null, null);

        service.didRangeBeaconsInRegion(Arrays.asList(beacon(-90)), all); // about 8 m away
        AppRun.waitFor(() -> true);
        assertTrue(!texts(rv).contains("Check-in|"));
        service.didRangeBeaconsInRegion(Arrays.asList(beacon(-90), beacon(-50)), all); // the nearest decides
        AppRun.waitFor(() -> true);
        assertEquals(3, texts(rv).split("Check-in\\|", -1).length - 1);
        service.didRangeBeaconsInRegion(Arrays.asList(beacon(OTHER_UUID, -45), beacon(-50)), all); // a stranger's beacon nearer still
        AppRun.waitFor(() -> true);
        assertEquals(3, texts(rv).split("Check-in\\|", -1).length - 1);

        nav(m, R.id.nav_booking_list);
        assertEquals(BeaconService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void beaconReceiverReportsOneTruePerTwoSeconds() {
        AppRun.signIn(0); // rssi limit 60
        List<Boolean> reports = new ArrayList<>();
        BeaconBroadcastReceiver r = new BeaconBroadcastReceiver();
        r.setOnBeaconReceiverActionListener((isRegister, major, minor) -> reports.add(isRegister));
        app.registerReceiver(r, new IntentFilter(MainActivity.BEACON_ACTION));
        for (int rssi : new int[] {-72, -55, -55}) {
            app.sendBroadcast(new Intent(MainActivity.BEACON_ACTION).putParcelableArrayListExtra("beacon", new ArrayList<>(Arrays.asList(beacon(rssi)))));
            AppRun.waitFor(() -> true);
        }
        assertEquals(Arrays.asList(true, false), reports);
        // A stranger's beacon nearer than the gym's: the gym's is still reported.
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        app.sendBroadcast(new Intent(MainActivity.BEACON_ACTION).putParcelableArrayListExtra("beacon", new ArrayList<>(Arrays.asList(beacon(OTHER_UUID, -40), beacon(-55)))));
        AppRun.waitFor(() -> true);
        assertEquals(Arrays.asList(true, false, false), reports);
    }

    // ---- helpers ----

    /** Signs in at gym (0 City Gym Central, 1 Riverside on a day off) and opens the loaded main screen. */
    private MainActivity main(int gym) {
        AppRun.signIn(gym);
        MainActivity.gymWSIn = null;
        MainActivity m = (MainActivity) AppRun.start(new Intent(app, MainActivity.class));
        if (gym == 1) press(app.getString(R.string.is_day_off), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppRun.waitFor(() -> MainActivity.gymWSIn != null
                && (gym == 1 || shown(app.getString(R.string.hasNews)) != null && shown(app.getString(R.string.alternate_title)) != null)));
        return m;
    }

    private static void nav(MainActivity m, int id) {
        NavigationView nv = m.findViewById(R.id.nav_view);
        nv.setCheckedItem(id);
        nv.getMenu().performIdentifierAction(id, 0);
        AppRun.waitFor(() -> true);
    }

    /** The booking list's page of the day `day` days from today, opened by its tab. */
    private static RecyclerView day(MainActivity m, int day) {
        Fragment list = m.getSupportFragmentManager().findFragmentById(R.id.context_ll);
        ((TabLayout) m.findViewById(R.id.tab_layout)).getTabAt(day).select();
        AppRun.waitFor(() -> true);
        for (Fragment f : list.getChildFragmentManager().getFragments())
            if (f.isResumed()) return f.getView().findViewById(R.id.booking_rv);
        return null;
    }

    /** BookingFragment put into MainActivity's page container, as the drawer does with a page. */
    private static RecyclerView grouped(MainActivity m) {
        BookingFragment f = BookingFragment.newInstance();
        m.getSupportFragmentManager().beginTransaction().replace(R.id.context_ll, f).commitNow();
        AppRun.waitFor(() -> true);
        return (RecyclerView) f.getView();
    }

    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.name_tv);
            if (t != null && title.contentEquals(t.getText())) return rv.getChildAt(i);
        }
        throw new AssertionError(title + " is not listed: " + titles(rv));
    }

    /** Scrolls the booking history to its end by steps of dy; at each step every row shows its own state. */
    private static void scroll(RecyclerView rv, int dy) {
        for (int k = 0; k < 30; k++) {
            rv.scrollBy(0, dy);
            AppRun.waitFor(() -> true);
            for (int i = 0; i < rv.getChildCount(); i++) {
                String t = texts(rv.getChildAt(i)), title = t.substring(0, t.indexOf('|'));
                assertTrue(t, t.endsWith(title.equals("Core") ? "Mia|Checked in|Finished|"
                        : title.equals("HIIT") || title.equals("Stretch") ? "|Check-in|Booked|" : "|Check-in|Cancel|"));
            }
        }
    }

    /** Class titles, and date titles of the grouped list, in row order. */
    private static String titles(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.name_tv);
            sb.append((t != null ? t : (TextView) rv.getChildAt(i).findViewById(R.id.date_tv)).getText()).append('|');
        }
        return sb.toString();
    }

    /** Replaces d0..d5 by the grouped list's titles of today..today+5 ("yyyy-MM-dd (E)"). */
    private static String dates(String s) {
        for (int i = 0; i < 6; i++)
            s = s.replace("d" + i + "|", new SimpleDateFormat("yyyy-MM-dd (E)").format(new java.util.Date(millis(LocalDate.now().plusDays(i).atStartOfDay()))) + "|");
        return s;
    }

    /** The visible texts under v, each followed by '|'. */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The newest showing dialog that shows text, or null. */
    private static Dialog shown(String text) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).isShowing() && texts(all.get(i).getWindow().getDecorView()).contains(text)) return all.get(i);
        return null;
    }

    /** Waits for the dialog that shows text and presses a button (the app's OK is mostly the negative one). */
    private static void press(String text, int which) {
        Dialog[] d = new Dialog[1];
        assertTrue(text, AppRun.waitFor(() -> (d[0] = shown(text)) != null));
        ((AlertDialog) d[0]).getButton(which).performClick();
        AppRun.waitFor(() -> true);
    }

    /** Waits until MainActivity's reload is done. */
    private void reloaded() {
        assertTrue(AppRun.waitFor(() -> shown(app.getString(R.string.download)) == null));
    }

    /** Runs the reservation's status checks, each due 3 s after the last answer, until it settles; returns how many ran. */
    private int polls() {
        String busy = app.getString(R.string.upload_booking_data);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 10; n++) {
            AppRun.waitFor(() -> shown(busy) == null || looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
            if (shown(busy) == null) return n;
            // due 3 s after the answer, less the frames drawn since (Robolectric moves its clock 15 ms a frame)
            long due = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            assertTrue("next check in " + due + " ms", due > 2500 && due <= 3000);
            looper.idleFor(Duration.ofSeconds(3));
        }
        throw new AssertionError("the booking never settled");
    }

    /**
     * Once the next status check is due, the user leaves the app (asked: once that check is sent and
     * before its answer) and comes back after 10 s; meanwhile no check is sent.
     */
    private void leaveAndReturn(MainActivity m, boolean asked) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        assertTrue("no status check due", AppRun.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis()));
        ActivityController<?> c = AppRun.controller(m);
        synchronized (backend) {
            if (asked) looper.idleFor(Duration.ofSeconds(3));
            c.pause().stop();
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            looper.idleFor(Duration.ofSeconds(1));
        }
        assertNotNull("settled while left", shown(app.getString(R.string.upload_booking_data)));
        c.restart().resume();
    }

    /** Runs act and, before the backend answers, turns the phone (the activity is made anew); returns the new one, loaded. */
    private MainActivity turned(MainActivity m, Runnable act) {
        ActivityController<?> c = AppRun.controller(m);
        MainActivity.gymWSIn = null;
        synchronized (backend) {
            act.run();
            c.recreate();
        }
        int[] n = {0};
        assertTrue(AppRun.waitFor(() -> MainActivity.gymWSIn != null && ++n[0] > 30));
        assertNull(shown(app.getString(R.string.upload_booking_data)));
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        return (MainActivity) c.get();
    }

    /** Books Yoga; after its first check (Pending) the phone is turned while the second is asked. */
    private MainActivity bookTurned(MainActivity m, RecyclerView rv) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        book(rv, "Yoga");
        assertTrue(AppRun.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis()));
        looper.idleFor(Duration.ofSeconds(3));
        assertTrue(AppRun.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis()));
        return turned(m, () -> looper.idleFor(Duration.ofSeconds(3)));
    }

    private void book(RecyclerView rv, String title) {
        row(rv, title).findViewById(R.id.booking_bt).performClick();
        press(app.getString(R.string.add_rp), AlertDialog.BUTTON_POSITIVE);
    }

    private void cancel(RecyclerView rv, String title) {
        row(rv, title).findViewById(R.id.cancel_bt).performClick();
        press(app.getString(R.string.cancel_appointment_dialog_context, title), AlertDialog.BUTTON_NEGATIVE);
    }

    /** A beacon of the gym (R.string.beacon_uuid) received at rssi, sending -59 dBm at 1 m. */
    private Beacon beacon(int rssi) {
        return beacon(app.getString(R.string.beacon_uuid), rssi);
    }

    private static final String OTHER_UUID = "74278bda-b644-4520-8f0c-720eaf059935";

    private static Beacon beacon(String uuid, int rssi) {
        return new Beacon.Builder().setId1(uuid).setId2("1").setId3("2").setRssi(rssi).setTxPower(-59).build();
    }

    /** The calendar event the app added when Boxing (k5) was booked. */
    private void addBoxingEvent() {
        ContentValues booked = new ContentValues();
        booked.put(Events.TITLE, "Boxing");
        booked.put(Events.UID_2445, "k5");
        app.getContentResolver().insert(Events.CONTENT_URI, booked);
    }

    private static long millis(LocalDateTime t) {
        return t.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
