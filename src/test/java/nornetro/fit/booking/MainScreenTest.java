/*
 * Robolectric tests that drive MainActivity against a live GymBackend from AppRun, and check what
 * it shows in the drawer header and menu, in dialogs and toasts, and in the fragment placed in
 * context_ll. Before each test, setUp resets AppRun's statics and starts a fresh backend; tearDown
 * stops whichever backend the field holds last, because some tests stop it and start another.
 * Tests change what the backend answers next by reaching its private maps and lists through
 * field() inside synchronized (AppRun.backend). The same lock is held while the app is moved on (a
 * page left, the activity recreated), so that, as the test comments say, the answer comes only
 * afterwards. Timing rests on AppRun.waitFor polling and on settle(), which gives pending answers
 * time to land.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import gymbackend.GymBackend;
import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.UI.MainActivity;

/** Jobs 4, 6, 11-14: the main screen, its drawer header and menu, and the pages the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Reassigned when a test stops the backend and starts another, so tearDown always stops the
     * last one started.
     */
    private GymBackend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before the backend starts, so each test begins from AppRun's reset state and not
        // from what an earlier test stored.
        AppRun.resetStatics();
        backend = AppRun.startBackend();
    }

    @After
    public void tearDown() {
        // The null check lets a test leave the field empty when it has no backend for tearDown to
        // stop.
        if (backend != null) backend.stop();
    }

    // ---- job 4: main screen ----

    @Test
    public void mainScreenShowsGymMemberBalancesAndPlansEndingSoon_reloadRefreshes() throws Exception {
        // main(0) signs in to the first gym and returns only after the header shows a member name,
        // so every header line below is already filled.
        MainActivity a = main(0);
        assertEquals("City Gym Central", header(a, R.id.gym_name_tv));
        assertEquals("12 Park Road, Central District", header(a, R.id.gym_other_tv));
        assertEquals("Version 1.00.29", header(a, R.id.version_tv));
        assertEquals("Member: Alex Chen", header(a, R.id.my_name));
        assertEquals("Classes: 10", header(a, R.id.my_class_tv));
        assertEquals("Points: 12.5", header(a, R.id.my_point_tv));
        assertEquals("EE points: 4", header(a, R.id.my_ee_tv));
        assertEquals("TK points: 3", header(a, R.id.my_tk_tv));
        assertEquals("About 30 people at the gym", header(a, R.id.gym_people_tv)); // 23 rounded up
        Menu menu = nav(a).getMenu();
        // Drawer items 6 to 10 are visible for this gym; the day-off test checks the same indices
        // hidden for gym 1.
        for (int i = 6; i <= 10; i++) assertTrue(menu.getItem(i).getTitle() + "", menu.getItem(i).isVisible());
        // Only the plan ending within alarmLeftDay (7) days: not the one ending in 10 days, nor the open-ended one.
        String warning = text(dialog("Plans ending within 7 days").getWindow().getDecorView());
        assertTrue(warning, warning.contains("10 group classes"));
        assertFalse(warning, warning.contains("Monthly pass") || warning.contains("20 points"));

        // The backend's gym and customer records are edited under its lock: enterNo 40 should read
        // as about 40 people, and tkLog 0 should hide the TK line after the reload.
        synchronized (AppRun.backend) {
            MainScreenTest.<Map<String, JsonObject>>field(AppRun.backend, "gyms").get("gym001").addProperty("enterNo", 40);
            MainScreenTest.<Map<String, JsonObject>>field(AppRun.backend, "customers").get("cus-a1").getAsJsonObject("balance").addProperty("tkLog", 0);
        }
        // Reload through the toolbar action, the same path a user takes; the header is then polled
        // until it changes.
        reload(a);
        assertTrue(AppRun.waitFor(() -> header(a, R.id.gym_people_tv).equals("About 40 people at the gym")));
        assertEquals("a balance fallen to 0 hides", View.GONE, nav(a).getHeaderView(0).findViewById(R.id.my_tk_tv).getVisibility());
        // dialogs() counts only showing dialogs that hold the text, so a count of 1 means the
        // reload raised no second warning.
        assertEquals("the warning shows once", 1, dialogs("Plans ending within").size());
    }

    @Test
    public void dayOffNoticeHoldsLoadingUntilOk_zeroBalancesAndDisabledItemsHidden() {
        // signIn(1) returns the gym it stored; only that gym is then saved as the member's gym
        // list.
        CustomerAtGym gym = AppRun.signIn(1);
        NorneTroApplication.saveAllGymData(Collections.singletonList(gym)); // member of this gym only
        // Starts MainActivity directly, without the launch routing, so the day-off notice is the
        // first thing it shows.
        MainActivity a = (MainActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AlertDialog notice = dialog("membership is paused");
        // Giving the backend time to answer shows the empty header is held back by the notice, not
        // merely slow.
        settle();
        assertEquals("nothing loaded before OK", "", header(a, R.id.my_name));
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.context_ll));

        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.waitFor(() -> header(a, R.id.my_name).equals("Member: Alex Chen")));
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.context_ll));
        assertEquals("Classes: 5", header(a, R.id.my_class_tv));
        // For this gym the points, EE and TK balances and the people count are all hidden, not
        // shown as zero.
        for (int id : new int[] {R.id.my_point_tv, R.id.my_ee_tv, R.id.my_tk_tv, R.id.gym_people_tv})
            assertEquals(View.GONE, nav(a).getHeaderView(0).findViewById(id).getVisibility());
        Menu menu = nav(a).getMenu();
        for (int i = 6; i <= 10; i++) assertFalse(menu.getItem(i).getTitle() + "", menu.getItem(i).isVisible());
        // Checked right after the load, with no waiting, because an absent dialog gives nothing to
        // wait for.
        assertTrue("no plans, no warning", dialogs("Plans ending within").isEmpty());
    }

    @Test
    public void reloadAfterAFailedFirstLoadLoads() throws Exception {
        AppRun.signIn(0);
        backend.stop(); // the first load gets no answer: no page is opened, no drawer item checked
        MainActivity a = (MainActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The first load fails with the server-error toast; the test polls for its text rather
        // than for a dialog.
        assertTrue(AppRun.waitFor(() -> a.getString(R.string.util_server_error).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(nav(a).getCheckedItem());
        // A new backend is up before the reload, so the reload alone must fetch the member and
        // fill the header.
        backend = AppRun.startBackend();
        reload(a);
        assertTrue(AppRun.waitFor(() -> header(a, R.id.my_name).equals("Member: Alex Chen")));
    }

    @Test
    public void mainWithoutAStoredGymListCloses() {
        AppRun.signIn(0);
        NorneTroApplication.saveAllGymData(null); // the selected gym is stored, the gym list is not
        // Android goes on to destroy an activity that finished in onCreate, without starting it;
        // the first load's answer, which may come after this test, is then dropped.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        // Finishing in onCreate is the expected result when no gym list is stored.
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void backClosesOpenDrawerThenAsksBeforeLeaving() throws Exception {
        MainActivity a = main(0);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press closes the open drawer; it must neither toast nor finish.
        a.onBackPressed();
        // Robolectric draws no frames; draw the ones that run the drawer's closing slide.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The latest toast's text is the failure message, so a wrong toast shows what it said.
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());

        // Robolectric's Toast.makeText makes no view (a device does, for this targetSdk 29 app): give it one.
        Toast exit = field(a, "mToast");
        exit.setView(new TextView(a));
        a.onBackPressed();
        // With the drawer shut, back shows the leave prompt and keeps the activity open.
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Robolectric records a shown toast without displaying it; display it as the system does.
        a.getWindowManager().addView(exit.getView(), new WindowManager.LayoutParams());
        // Once the toast's view is attached to a window, a further back press finishes the
        // activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // ---- job 6: waitlist offer ----

    @Test
    public void waitlistOfferTakenIsReserved() {
        main(0);
        AlertDialog offer = dialog("Waitlist offer");
        String message = text(offer.getWindow().getDecorView());
        assertTrue(message, message.contains("A place is free in Pilates at ") && message.contains(" 10:00. Take it?"));
        // In this dialog the negative button takes the offer and the positive one cancels.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(dialog("Reserved"));
    }

    @Test
    public void waitlistOfferDeclinedThenTakenAfterItsTtlTimesOutWithoutAsking() throws Exception {
        main(0);
        dialog("Waitlist offer").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Cancel
        settle();
        assertTrue(dialogs("Waitlist offer").isEmpty());
        // The backend's pending offers; the first is given a ttl, in epoch seconds, three seconds
        // from now.
        List<JsonObject> offers = field(AppRun.backend, "offers");
        long ttl = System.currentTimeMillis() / 1000 + 3;
        synchronized (AppRun.backend) {
            offers.get(0).addProperty("ttl", ttl);
        }
        AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)); // offered again on resume
        AlertDialog offer = dialog("Waitlist offer");
        while (System.currentTimeMillis() < ttl * 1000) Thread.sleep(100);
        // The click comes after the ttl has passed, so the app must answer with the expired notice
        // instead of reserving.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(dialog("This offer has expired"));
        assertEquals("the backend was not asked", 1, offers.size());
    }

    // ---- job 11: coaches ----

    @Test
    public void coachGridOpensCoachDetail() {
        MainActivity a = main(0);
        synchronized (AppRun.backend) { // the grid is left before its coaches come
            open(a, R.id.nav_coach_group);
            open(a, R.id.nav_venue_regulation);
        }
        // The late coach answer lands here, after the grid was left; opening the grid again must
        // still fill it.
        settle();
        open(a, R.id.nav_coach_group);
        RecyclerView grid = a.findViewById(R.id.coach_rv);
        // Exactly three coaches belong to the selected gym; the grid is polled until its adapter
        // is set and all three rows are laid out.
        assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3));
        String names = text(grid);
        assertTrue(names, names.contains("Mia") && names.contains("Jason Huang") && names.contains("Sara"));
        assertFalse(names, names.contains("Tom")); // another gym's coach

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records an intent; the test starts the coach detail activity from it.
        Activity detail = AppRun.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String screen = text(detail.getWindow().getDecorView());
        // text() ends each TextView with a newline, so "Mia\n" matches a view whose text ends in
        // Mia.
        assertTrue(screen, screen.contains("Mia\n") && screen.contains("Yoga, Pilates")
                && screen.contains("Ten years of teaching yoga and pilates."));
    }

    // ---- job 12: gym rules ----

    @Test
    public void rulesPageShowsTheSelectedGymsLimitsAndRules() {
        MainActivity a = main(0);
        open(a, R.id.nav_venue_regulation);
        // Each limit sits on its own line, in the order booking, cancelling, signing.
        assertEquals("Booking closes 30 minutes before class\nCancelling closes 60 minutes before class\nSigning limit: 60 minutes",
                ((TextView) a.findViewById(R.id.rule_tv)).getText().toString());
        assertEquals("Bring a towel.\nWipe the machines after use.\nCancel bookings you cannot attend.",
                ((TextView) a.findViewById(R.id.gym_rule_tv)).getText().toString());
    }

    // ---- job 13: news ----

    @Test
    public void newsPromptOpensNewsPage_reloadRefreshes_seenNewsIsNotPromptedAgain() throws Exception {
        MainActivity a = main(0);
        // The negative button accepts the news prompt and opens the news page.
        dialog("Your gym has news").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.waitFor(() -> newsTitles(a).contains("Bring a friend")));
        String titles = newsTitles(a);
        assertTrue(titles, titles.contains("New spinning bikes") && titles.contains("Holiday hours"));
        assertFalse(titles, titles.contains("Pool maintenance")); // another gym's news

        JsonObject n = new JsonObject();
        n.addProperty("gymId", "gym001");
        n.addProperty("title", "Sauna reopens");
        // modifyDTUTC is in epoch seconds and is now, so this item is newer than the seeded news.
        n.addProperty("modifyDTUTC", System.currentTimeMillis() / 1000);
        synchronized (AppRun.backend) {
            MainScreenTest.<List<JsonObject>>field(AppRun.backend, "news").add(n);
        }
        reload(a);
        assertTrue(AppRun.waitFor(() -> newsTitles(a).contains("Sauna reopens")));

        // The news page showed the changed news, so the next start does not prompt for it.
        NorneTroApplication.gymNews = null;
        AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(AppRun.waitFor(() -> NorneTroApplication.gymNews != null));
        // Gives a prompt time to appear before the test asserts that none did.
        settle();
        assertTrue(dialogs("Your gym has news").isEmpty());
    }

    @Test
    public void answersAfterThePhoneIsTurnedAreDropped_firstLoadAndNews() {
        AppRun.signIn(0);
        ActivityController<?> c;
        synchronized (AppRun.backend) { // the first load is asked, and the phone is turned before the answer
            c = AppRun.controller(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
            c.recreate();
        }
        MainActivity a = (MainActivity) c.get();
        // c.get() is the recreated instance; its own first load must fill its header, whatever
        // happened to the old one's answer.
        assertTrue(AppRun.waitFor(() -> !header(a, R.id.my_name).isEmpty()));
        // Lets the answer meant for the destroyed instance arrive before the next step.
        settle();
        synchronized (AppRun.backend) { // so too when the news page asks
            open(a, R.id.nav_venue_news);
            c.recreate();
        }
        MainActivity b = (MainActivity) c.get();
        assertTrue(AppRun.waitFor(() -> !header(b, R.id.my_name).isEmpty()));
        settle();
        // Opening news on the recreated instance must still list the gym's news.
        open(b, R.id.nav_venue_news);
        assertTrue(AppRun.waitFor(() -> newsTitles(b).contains("Bring a friend")));
    }

    // ---- job 14: my QR code ----

    @Test
    public void myQrCodeHoldsCustomerGymTimeAndHash_renewedEvery30s() throws Exception {
        MainActivity a = main(0);
        open(a, R.id.nav_qr_code);
        ImageView code = a.findViewById(R.id.ivCode);
        // Opening the QR page leaves exactly one pending refresh in the main looper.
        assertEquals("one refresh waits", 1, refreshes());
        JsonObject first = qr(code);
        assertEquals("cus-a1", first.get("customerId").getAsString());
        assertEquals("gym001", first.get("gymId").getAsString());
        long utc = first.get("UTC").getAsLong();
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - utc) < 60);
        // MD is the lowercase 32-digit hex MD5 of the two fixed words with the UTC seconds between
        // them.
        assertEquals(md5("NORNETRO" + utc + "QRCODE"), first.get("MD").getAsString());

        Thread.sleep(1100); // the code holds whole seconds of the real clock
        // Advancing the looper 30 seconds runs the queued refresh, which draws a new code with a
        // later UTC.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        JsonObject next = qr(code);
        assertTrue(next.get("UTC").getAsLong() > utc);
        assertEquals(md5("NORNETRO" + next.get("UTC").getAsLong() + "QRCODE"), next.get("MD").getAsString());
        // After it runs, still one refresh waits: each run queues only the next one.
        assertEquals(1, refreshes());
    }

    // ---- helpers ----

    /** The QR page's refreshes waiting in the main thread's queue. */
    private static int refreshes() {
        StringBuilder queue = new StringBuilder();
        // The looper's dump lists each queued message; messages for the QR page name its class.
        Looper.getMainLooper().dump(queue::append, "");
        // The limit -1 keeps a trailing empty piece, so a match at the very end still counts:
        // "aQrcodeFragment" splits into 2 pieces, giving 1.
        return queue.toString().split("QrcodeFragment", -1).length - 1;
    }

    /** Signs in, opens the main screen of gym `gym` and waits until its first load is shown. */
    private static MainActivity main(int gym) {
        AppRun.signIn(gym);
        // A non-empty member name in the header marks the first load as shown.
        MainActivity a = (MainActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(AppRun.waitFor(() -> !header(a, R.id.my_name).isEmpty()));
        return a;
    }

    private static NavigationView nav(MainActivity a) {
        return a.findViewById(R.id.nav_view);
    }

    private static String header(MainActivity a, int id) {
        // The drawer has one header view, at index 0.
        return ((TextView) nav(a).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** Picks a drawer item as MainActivity itself does. */
    private static void open(MainActivity a, int id) {
        // Both the checked state and the item's action are set, since performIdentifierAction
        // alone leaves the checked item unchanged.
        nav(a).setCheckedItem(id);
        nav(a).getMenu().performIdentifierAction(id, 0);
        // The waitFor result is ignored, so a page that never opens does not fail here; the
        // caller's own checks do.
        AppRun.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.context_ll) != null
                && a.getSupportFragmentManager().findFragmentById(R.id.context_ll).isResumed());
    }

    /** The toolbar's reload action. */
    private static void reload(MainActivity a) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_reload, 0);
    }

    /** The texts of every row of the news list, shown or scrolled off. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String newsTitles(MainActivity a) {
        RecyclerView list = a.findViewById(R.id.news_rv);
        StringBuilder sb = new StringBuilder();
        // A null list yields "", so callers can poll before the news page exists.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            // Every row gets a fresh holder of view type 0 bound to its position, so rows scrolled
            // off are read too.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, i);
            sb.append(text(row.itemView));
        }
        return sb.toString();
    }

    /** Lets the backend answer anything still asked and the main looper run it. */
    private static void settle() {
        int[] n = {0};
        // waitFor stops once the condition holds, so this lasts exactly 30 of its polling steps.
        AppRun.waitFor(() -> ++n[0] > 30);
    }

    private static List<Dialog> dialogs(String text) {
        List<Dialog> found = new java.util.ArrayList<>();
        // getShownDialogs also returns dialogs already dismissed; the isShowing check drops them.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && text(d.getWindow().getDecorView()).contains(text)) found.add(d);
        return found;
    }

    /** The showing dialog with `text`, waiting for it. */
    private static AlertDialog dialog(String text) {
        assertTrue("dialog: " + text, AppRun.waitFor(() -> !dialogs(text).isEmpty()));
        return (AlertDialog) dialogs(text).get(0);
    }

    private static String text(View v) {
        // Hidden or gone views add nothing, so a hidden header line reads as "".
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // A newline after each TextView keeps texts apart and lets callers match a whole view's
        // ending.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Decodes the QR code shown in `image`. */
    private static JsonObject qr(ImageView image) throws Exception {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // getPixels gives ARGB ints row by row, the layout RGBLuminanceSource takes.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
        // decode throws when no QR code is found, failing the test; the decoded text must be a
        // JSON object.
        return JsonParser.parseString(new QRCodeReader().decode(bits).getText()).getAsJsonObject();
    }

    private static String md5(String s) throws Exception {
        // The digest is read as a positive number and padded to 32 hex digits, so leading zero
        // bytes keep their place.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    /** A private field: the backend stand-in's state (to change what it answers next), or the app's. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The unchecked cast means a wrong T fails with ClassCastException where the caller uses
        // the value.
        return (T) f.get(owner);
    }
}
