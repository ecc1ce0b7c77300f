/*
 * Robolectric tests that walk the app's store pages against a GymBackend started fresh before each
 * test and stopped after it. Most tests sign in and open the drawer's store page through
 * storePage, then click rows, dialogs and buttons, following each started activity through next()
 * and AppRun.start. They check both what the screens show and what the backend recorded, through
 * pendingOrders and signatures. The two nested shadows take effect only in tests that list them in
 * @Config: PostingWebView keeps the posted URL and body in statics, and DeviceToast gives each
 * toast a text view. The helpers share the main looper: settle advances its clock by 50 ms, and
 * next() idles it before taking the next started intent.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import gymbackend.GymBackend;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.UI.Store.ContractActivity;
import nornetro.fit.booking.UI.Store.PayActivity;
import nornetro.fit.booking.UI.Store.SelectCoachActivity;
import nornetro.fit.booking.UI.Store.SelectSpecialistActivity;
import nornetro.fit.booking.UI.Store.SignatureActivity;

/** Jobs 16-18: the store, contract and payment, signature; each run from the drawer's store page. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Set in setUp and stopped in tearDown; tests that call AppRun.restartBackend reassign it, so
     * tearDown stops whichever instance is current.
     */
    private GymBackend backend;

    /** WebView.postUrl as a browser receives it (Robolectric's WebView posts nowhere). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so a test can read it without reaching the shadow instance; setUp clears it, and
         * the tests wait for it to turn non-null as the sign that the pay page has posted.
         */
        static String url;
        /**
         * The form body exactly as passed to postUrl; the payment test writes these bytes
         * unchanged as the POST body to url.
         */
        static byte[] data;

        /**
         * Records the call instead of loading anything; a second post overwrites the first.
         */
        @Implementation
        protected void postUrl(String u, byte[] d) {
            url = u;
            data = d;
        }
    }

    /** Toast.makeText as a device gives it to an app targeting SDK 29: with its text view (Robolectric's has none). */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        /**
         * As a static implementation it replaces the static factory, so every Toast.makeText in a
         * test that lists this shadow comes here.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Built through ShadowToast.makeText so the toast is still recorded and
            // ShadowToast.getTextOfLatestToast keeps working.
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView view = new TextView(context);
            view.setText(text);
            // This view is what orderTheServerRefusesShowsAnError_twoBacksLeave adds to the window
            // manager.
            toast.setView(view);
            return toast;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Resets app statics before anything starts, so assertions on values such as
        // NorneTroApplication.selectProductData see only this test's actions.
        AppRun.resetStatics();
        // Only url is cleared, because it is the field the tests poll on.
        PostingWebView.url = null;
        // Each test starts from the seed's state; tests needing edited data replace this instance
        // through restartBackend.
        backend = AppRun.startBackend();
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that failed before the backend was assigned.
        if (backend != null) backend.stop();
    }

    @Test
    public void storeListsByTypeAndPriceFiltersAndRoutesPurchases() throws Exception {
        // Appends a copy of the first seeded product under id p8, named Student month and priced
        // 1200. The copy keeps the original's type, so the Monthly filter then lists two products.
        backend = AppRun.restartBackend(s -> {
            JsonObject p = s.getAsJsonArray("products").get(0).getAsJsonObject().deepCopy();
            p.addProperty("id", "p8");
            p.addProperty("name", "Student month");
            p.addProperty("unitPrice", 1200);
            s.getAsJsonArray("products").add(p);
        });
        MainActivity main = storePage();
        RecyclerView rv = list(main);
        // The unfiltered list in the app's order, read before any filter is applied; it already
        // includes p8.
        assertEquals(Arrays.asList("5 personal classes", "10 EE points", "10 group classes", "Student month",
                "Monthly pass", "20 points", "Summer plan", "5 TK points"), names(rv));

        // Waits until exactly two rows show after choosing Monthly.
        filter(main, "Monthly", 2);
        assertEquals(Arrays.asList("Student month", "Monthly pass"), names(rv));
        // The seed's month plan A0001 runs 10 more days: warning, then the contract starts after it.
        buy(rv, 1);
        // The buy button at index 1 of the filtered list (product p1) opens a dialog; its message
        // must contain the plan's end date, today plus 10 days.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        String end = LocalDate.now().plusDays(10).toString();
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains(end));
        // The negative button is the one that continues; it leads to ContractActivity, which is
        // given the end date as its START_DATE extra.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent contract = next();
        assertEquals(ContractActivity.class.getName(), contract.getComponent().getClassName());
        assertEquals(end, contract.getStringExtra("START_DATE"));
        // The chosen product travels in NorneTroApplication.selectProductData, not in the intent.
        assertEquals("p1", NorneTroApplication.selectProductData.id);
        // Agreeing orders the month from that date.
        AppRun.start(contract).findViewById(R.id.agree_btn).performClick();
        // The activity after the contract is started without checking its class. The order it
        // produces must appear in pendingOrders with that same startDate.
        AppRun.start(next());
        assertTrue(AppRun.waitFor(() -> !backend.pendingOrders().isEmpty()));
        assertEquals(end, backend.pendingOrders().values().iterator().next().get("startDate").getAsString());

        // The Group class filter leaves one row. Buying it shows no warning and passes no
        // START_DATE, so the contract intent has no extras at all.
        filter(main, "Group class", 1);
        buy(rv, 0);
        contract = next();
        assertEquals(ContractActivity.class.getName(), contract.getComponent().getClassName());
        assertNull(contract.getExtras());
        assertEquals("p2", NorneTroApplication.selectProductData.id);
    }

    @Test
    public void memberWithoutEmailIsWarnedAndCannotBuy() throws Exception {
        // Blanks the email of the first seeded customer before the store is opened.
        backend = AppRun.restartBackend(s -> s.getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonObject("customerData").addProperty("email", ""));
        MainActivity main = storePage();
        boolean warned = false;
        // Several dialogs may have been shown since start, so every one is checked for a dialog
        // still showing whose message is no_email_can_not_buy.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            warned |= d.isShowing() && m != null && m.getText().toString().equals(main.getString(R.string.no_email_can_not_buy));
        }
        assertTrue(warned);
        // Buying is then refused without a screen: no activity starts and no product is stored.
        buy(list(main), 0);
        assertNull(next());
        assertNull(NorneTroApplication.selectProductData);
    }

    @Test
    @Config(shadows = {PostingWebView.class, DeviceToast.class})
    public void classContractWithSpecialistPaysAndLeavingUnpaidDeletesTheOrder() throws Exception {
        MainActivity main = storePage();
        RecyclerView rv = list(main);
        // The Class pack filter leaves one row, p4; its buy button opens coach selection before
        // any contract.
        filter(main, "Class pack", 1);
        buy(rv, 0);
        Intent i = next();
        assertEquals(SelectCoachActivity.class.getName(), i.getComponent().getClassName());
        Activity coaches = AppRun.start(i);
        RecyclerView grid = coaches.findViewById(R.id.coach_rv);
        // The grid gets its adapter once the coach list has arrived.
        AppRun.waitFor(() -> grid.getAdapter() != null);
        row(grid, 0).performClick();
        i = next();
        assertEquals("Mia Lin", ((CoachData) i.getSerializableExtra("COACHDATA")).fullName);
        // Choosing a coach finishes the coach screen and passes the chosen CoachData as the
        // COACHDATA extra.
        assertTrue(coaches.isFinishing());

        ContractActivity contract = (ContractActivity) AppRun.start(i);
        String screen = AppRun.screen(contract);
        assertTrue(screen, screen.contains("5 personal classes") && screen.contains("Coach: Mia Lin"));

        // The specialist screen, started for its result; the search narrows the list.
        contract.findViewById(R.id.select_specialist_btn).performClick();
        // The specialist screen is started for a result, so its intent is taken from
        // getNextStartedActivityForResult rather than from next().
        ShadowActivity.IntentForResult forResult = shadowOf(contract).getNextStartedActivityForResult();
        Activity specialists = AppRun.start(forResult.intent);
        RecyclerView srv = specialists.findViewById(R.id.swipe_target);
        AppRun.waitFor(() -> srv.getAdapter() != null);
        // Four specialists are listed before any search.
        assertEquals(4, srv.getAdapter().getItemCount());
        ((EditText) specialists.findViewById(R.id.search_et)).setText(" chris ");
        // The query ' chris ', with spaces and in lower case, still narrows the list to the one
        // row for Chris Wong.
        AppRun.waitFor(() -> srv.getAdapter().getItemCount() == 1);
        assertEquals("Chris Wong", ((TextView) row(srv, 0).findViewById(R.id.name_tv)).getText().toString());
        row(srv, 0).performClick();
        assertTrue(specialists.isFinishing());
        // Robolectric does not pass results between activities on its own; receiveResult hands the
        // specialist screen's result code and intent to the contract screen.
        shadowOf(contract).receiveResult(forResult.intent, shadowOf(specialists).getResultCode(), shadowOf(specialists).getResultIntent());
        assertEquals("Chris Wong", ((TextView) contract.findViewById(R.id.specialist_tv)).getText().toString());

        contract.findViewById(R.id.agree_btn).performClick();
        i = next();
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        PayActivity pay = (PayActivity) AppRun.start(i);
        // The pay page's post arrives through PostingWebView, and it comes only after the order
        // has been placed.
        AppRun.waitFor(() -> PostingWebView.url != null);
        Map<String, JsonObject> orders = backend.pendingOrders();
        assertEquals(1, orders.size());
        String orderId = orders.keySet().iterator().next();
        JsonObject order = orders.get(orderId);
        // The order carries product p4, coach co1 and specialist st2 as opUserId.
        assertEquals(Arrays.asList("p4", "co1", "st2"), Arrays.asList(order.get("productId").getAsString(),
                order.get("coachIds").getAsString(), order.get("opUserId").getAsString()));
        // The test later posts to this URL and expects the backend gateway's page, so the
        // blue_star_url resource has to point at the backend.
        assertEquals(pay.getString(R.string.blue_star_url), PostingWebView.url);

        // Back before the gateway has answered only warns.
        pay.onBackPressed();
        assertEquals(pay.getString(R.string.closeBuy), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(1, backend.pendingOrders().size());

        // The browser posts the form; the gateway (unpaid) sends it to the shop's return page.
        HttpURLConnection c = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
        // Writing PostingWebView.data reproduces the browser's form post. The reply links back to
        // app_payreturn.php with the order id and a status other than SUCCESS.
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(PostingWebView.data);
        }
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(m.find());
        String back = m.group(1);
        assertTrue(back, back.contains("app/app_payreturn.php") && back.contains(orderId) && !back.contains("Status=SUCCESS"));
        WebView web = pay.findViewById(R.id.webView);
        // A dynamic proxy implements WebResourceRequest, answering getUrl with the return URL and
        // null for every other method.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, method, args) -> method.getName().equals("getUrl") ? Uri.parse(back) : null);
        // Passing the return URL through the app's WebViewClient is how the pay page sees that the
        // gateway has answered.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request);

        // After that answer, back leaves the page, and the unpaid order disappears from the
        // backend.
        pay.onBackPressed();
        assertTrue(AppRun.waitFor(pay::isFinishing));
        assertTrue(backend.pendingOrders().isEmpty());
    }

    @Test
    public void storeLeftBeforeItsProducts_thenAnAnswerWithoutProductsShowsNoItems() throws Exception {
        MainActivity main = storePage();
        // Opens another page first, so the store page is created again.
        page(main, R.id.nav_venue_regulation);
        page(main, R.id.nav_store); // asks for the products
        page(main, R.id.nav_venue_regulation); // and is left before they come
        // Gives the products request time to answer while the store page is gone; settle then runs
        // whatever the answer posted to the main looper.
        Thread.sleep(300);
        settle();

        backend = AppRun.restartBackend(s -> s.getAsJsonArray("customers").remove(0)); // the gym removed the member: no product list
        page(main, R.id.nav_store);
        TextView none = main.findViewById(R.id.no_data_tv);
        // Without a product list the page shows no_data_tv with the no_item text.
        assertTrue(AppRun.waitFor(() -> none.getVisibility() == View.VISIBLE));
        assertEquals(main.getString(R.string.no_item), none.getText().toString());
    }

    @Test
    @Config(shadows = DeviceToast.class)
    public void orderTheServerRefusesShowsAnError_twoBacksLeave() throws Exception {
        MainActivity main = storePage();
        buy(list(main), 1); // 10 EE points
        Activity contract = AppRun.start(next());
        // p5 is removed after the contract has opened, so the backend's appNewOrder refuses it as
        // an unknown product.
        backend = AppRun.restartBackend(s -> s.getAsJsonArray("products").asList()
                .removeIf(p -> p.getAsJsonObject().get("id").getAsString().equals("p5"))); // withdrawn meanwhile
        contract.findViewById(R.id.agree_btn).performClick();
        PayActivity pay = (PayActivity) AppRun.start(next());
        // The refused order shows util_server_error as a toast.
        assertTrue(AppRun.waitFor(() -> pay.getString(R.string.util_server_error).equals(ShadowToast.getTextOfLatestToast())));
        pay.onBackPressed();
        // The first back only shows the closeBuy toast and stays on the page.
        assertEquals(pay.getString(R.string.closeBuy), ShadowToast.getTextOfLatestToast());
        // Robolectric records a shown toast without displaying it; display it as the system does.
        pay.getWindowManager().addView(ShadowToast.getLatestToast().getView(), new WindowManager.LayoutParams());
        // With that toast's view attached to the window, a second back finishes the page.
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void specialistsOfAMemberTheGymRemovedOffersOnlyNoSpecialist() throws Exception {
        MainActivity main = storePage();
        buy(list(main), 1); // 10 EE points
        Activity contract = AppRun.start(next());
        backend = AppRun.restartBackend(s -> s.getAsJsonArray("customers").remove(0)); // no specialist list
        contract.findViewById(R.id.select_specialist_btn).performClick();
        Activity specialists = AppRun.start(shadowOf(contract).getNextStartedActivityForResult().intent);
        RecyclerView srv = specialists.findViewById(R.id.swipe_target);
        // With no specialists answered, the list still gets an adapter, holding one row: the
        // no_select_specialist choice.
        assertTrue(AppRun.waitFor(() -> srv.getAdapter() != null));
        assertEquals(main.getString(R.string.no_select_specialist), ((TextView) row(srv, 0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals(1, srv.getAdapter().getItemCount());
    }

    @Test
    public void signatureIsDrawnResetAndSaved() throws Exception {
        MainActivity main = storePage();
        Toolbar bar = main.findViewById(R.id.toolbar);
        // The store page shows the toolbar's signature action.
        assertTrue(bar.getMenu().findItem(R.id.action_signature).isVisible());
        bar.getMenu().performIdentifierAction(R.id.action_signature, 0);
        Intent i = next();
        assertEquals(SignatureActivity.class.getName(), i.getComponent().getClassName());
        Activity sign = AppRun.start(i);
        View doodle = sign.findViewById(R.id.doodleView);
        // A frame runs before getBitmap is read, so the view has been laid out.
        settle();
        Bitmap bitmap = ((nornetro.fit.booking.View.DoodleView) doodle).getBitmap();
        assertNotNull(bitmap);

        // A down, move and up sequence draws one stroke. Robolectric's bitmap records drawing
        // calls in its description, so 'Path' shows that a path was drawn.
        touch(doodle, MotionEvent.ACTION_DOWN, 10, 10);
        touch(doodle, MotionEvent.ACTION_MOVE, 60, 40);
        touch(doodle, MotionEvent.ACTION_UP, 90, 20);
        String drawn = shadowOf(bitmap).getDescription();
        assertTrue(drawn, drawn.contains("Path"));
        // Reset paints the bitmap white, both away from the stroke at (5,5) and on its point
        // (60,40).
        sign.findViewById(R.id.resetBT).performClick();
        assertEquals(Color.WHITE, bitmap.getPixel(5, 5));
        assertEquals(Color.WHITE, bitmap.getPixel(60, 40));

        touch(doodle, MotionEvent.ACTION_DOWN, 20, 20);
        touch(doodle, MotionEvent.ACTION_UP, 70, 70);
        // Save finishes the screen and sends the signature for customer cus-a1; the same string
        // must be stored under SignBitMap in the SignData preferences.
        sign.findViewById(R.id.saveBT).performClick();
        assertTrue(sign.isFinishing());
        assertTrue(AppRun.waitFor(() -> backend.signatures().containsKey("cus-a1")));
        String sent = backend.signatures().get("cus-a1");
        assertEquals(sent, sign.getSharedPreferences("SignData", Activity.MODE_PRIVATE).getString("SignBitMap", null));
        // The sent string decodes from Base64 to an image as wide as the view.
        assertEquals(doodle.getWidth(), ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(sent))).getWidth());
    }

    // ---- helpers ----

    /** Signs in at gym 0, waits for the main screen's first load, then opens the drawer's store item. */
    private MainActivity storePage() {
        AppRun.signIn(0);
        MainActivity main = (MainActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The context_ll fragment appears after the main screen's first load, and the drawer is
        // used only after that.
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.context_ll) != null);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Checking the item and then performing its action together mimic a tap on the drawer
        // entry.
        nav.setCheckedItem(R.id.nav_store);
        nav.getMenu().performIdentifierAction(R.id.nav_store, 0);
        // Polls until the store fragment's list exists and has its adapter.
        AppRun.waitFor(() -> list(main) != null && list(main).getAdapter() != null);
        while (next() != null) ; // the calendar permission request of MainActivity.onStart
        return main;
    }

    /** Chooses a drawer item; the page changes at once. */
    private static void page(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the fragment switch now instead of on a later looper pass.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Gives the store list only while ItemListFragment holds context_ll and has a view; otherwise
     * null, which storePage polls on.
     */
    private static RecyclerView list(MainActivity main) {
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.context_ll);
        return f instanceof nornetro.fit.booking.UI.Store.ItemListFragment && f.getView() != null
                ? f.getView().findViewById(R.id.swipe_target) : null;
    }

    /** Picks the type in the store's spinner and waits for the list to show its count of products. */
    private static void filter(MainActivity main, String type, int count) {
        Spinner sp = main.findViewById(R.id.spinner);
        // Selects by the spinner item's text. A type the spinner lacks leaves the selection
        // unchanged; the wait's result is ignored, so a later assertion is what fails.
        for (int i = 0; i < sp.getCount(); i++) if (type.equals(sp.getItemAtPosition(i))) sp.setSelection(i);
        RecyclerView rv = list(main);
        // Each poll first runs a frame, so work posted to the main looper reaches the adapter
        // before its count is read.
        AppRun.waitFor(() -> {
            settle();
            return rv.getAdapter().getItemCount() == count;
        });
    }

    private static void buy(RecyclerView rv, int position) {
        // Clicks the row's buy button, not the row itself.
        row(rv, position).findViewById(R.id.buy_bt).performClick();
    }

    /** The row at position as the user scrolls to it. */
    private static View row(RecyclerView rv, int position) {
        // Scrolling and then running a frame makes the RecyclerView bind the row;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        rv.scrollToPosition(position);
        settle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Reads every row by scrolling to it, so names below the first screen are included.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(rv, i).findViewById(R.id.name_tv)).getText().toString());
        return names;
    }

    /** Lets the main looper draw a frame (layout passes run on the frame clock). */
    private static void settle() {
        // Advances the main looper's clock by 50 ms, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Intent next() {
        // Runs pending main-thread work, so a click's startActivity has happened before the next
        // recorded intent is taken; the result is null once none are left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void touch(View v, int action, float x, float y) {
        // An event with down time and event time both 0 at (x, y), dispatched straight to the view
        // and recycled afterwards.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
