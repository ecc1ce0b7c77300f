/*
 * Runs the main screen after a gym is chosen: a navigation drawer swaps fragments into one content
 * container, the toolbar offers reload and signature actions, and the drawer header shows gym and
 * customer details. onCreate builds the drawer and a shared progress dialog, reads the selected
 * gym from the application object, registers the FCM token, hides drawer entries by gym flags and
 * starts the first full download through getAllData. A successful answer goes to resetData, which
 * stores worksheets and orders in public static lists that fragments read, refreshes the header,
 * warns once about expiring orders and opens the news or booking page. sortData turns the shared
 * worksheet list into per-day buckets for display. onResume checks the server for an alternate
 * group class offer, and haveAlternate lets the user confirm it before its ttl runs out.
 */
package nornetro.fit.booking.UI;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.Model.PointMainData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.Booking.NewBookingMainFragment;
import nornetro.fit.booking.UI.CoachBooking.CoachBookingFragment;
import nornetro.fit.booking.UI.CoachData.CoachListFragment;
import nornetro.fit.booking.UI.History.BookingHistoryFragment;
import nornetro.fit.booking.UI.History.OrderFragment;
import nornetro.fit.booking.UI.History.WorksheetHistoryFragment;
import nornetro.fit.booking.UI.Login.LoginActivity;
import nornetro.fit.booking.UI.News.NewFragment;
import nornetro.fit.booking.UI.Qrcode.QrcodeFragment;
import nornetro.fit.booking.UI.Qrcode.ScanQrcodeFragment;
import nornetro.fit.booking.UI.Store.ItemListFragment;
import nornetro.fit.booking.UI.Store.SignatureActivity;
import nornetro.fit.booking.UI.Venue.RegulationFragment;
import nornetro.fit.booking.UI.Venue.SelectVenueActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public final static String BEACON_ACTION = "MO_HOT_BEACON_ACTION";
    private static final int REQUEST_ENABLE = 1989;
    /**
     * Request code for the camera permission; both QR drawer entries use it, and
     * onRequestPermissionsResult opens the scanner when it is granted.
     */
    public final static int REQUEST_CODE_QRCODE_PERMISSIONS = 1919;
    /**
     * Request code for the read and write calendar permissions, which are asked for together; the
     * result decides canChangeEvent.
     */
    public static final int PERMISSION_REQUEST_CALENDAR = 1;
    /**
     * Per-day buckets built by sortData, keyed by the "MM-dd (E)" label of each day. Being public
     * and static, it outlives this activity and is read from other classes.
     */
    public static HashMap<String, List<GymGroupWorkSheet>> dataMap = new HashMap<>();
    /**
     * Day labels in display order, starting today; sortData rebuilds it together with dataMap so
     * that each label here is a key there.
     */
    public static List<String> dates = new ArrayList<>();
    /**
     * Orders from the latest successful getAllData answer; checkExpiryDate reads this list, so it
     * must be set first.
     */
    public static List<OrdersData> orders;
    /**
     * Worksheets from the latest download and the input of sortData, which sorts this list in
     * place.
     */
    public static List<GymGroupWorkSheet> gymGroupWorkSheet;
    /**
     * Worksheets counted by resetData to set NorneTroApplication.bookingClass.
     */
    public static List<GymGroupWorkSheet> gymWSIn;
    /**
     * True only after both calendar permissions are known to be granted, set in onStart or in the
     * permission result.
     */
    public boolean canChangeEvent = false;
    /**
     * Label format for days; the (E) part is a weekday name in the device's default locale, so
     * labels differ between locales.
     */
    private static SimpleDateFormat sf = new SimpleDateFormat("MM-dd (E)");
    private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private CustomerAtGym gymData;
    private static boolean isCannotReload = false;
    /**
     * Static flag taken from the OPEN_NEWS intent extra; resetData clears it the first time it
     * opens the news page, so later reloads stay on the booking page.
     */
    private static boolean isFCM = false;
    /**
     * Guards checkExpiryDate so the expiry warning appears only on the first successful load of
     * this activity instance.
     */
    private boolean fistLoading = false;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private ProgressDialog mProgressDialog;
    private Toolbar toolbar;
    private Toast mToast;
    /**
     * Set in onCreateOptionsMenu; onNavigationItemSelected shows or hides it, so the options menu
     * must exist before any drawer navigation runs.
     */
    private MenuItem reloadItem;
    private MenuItem signatureItem;
    /**
     * Unlike the other cached pages, this fragment is replaced with a new instance on every drawer
     * selection; resetData keeps the latest one to refresh it in place.
     */
    private NewBookingMainFragment newBookingMainFragment;
    /**
     * Fragments kept after first use, so going back to a page reuses the same instance and its
     * state instead of building a new one.
     */
    private BookingHistoryFragment mBookingHistoryFragment;
    private OrderFragment mOrderFragment;
    private ItemListFragment mItemListFragment;
    private WorksheetHistoryFragment mWorksheetHistoryFragment;
    private QrcodeFragment qrcodeFragment;
    private CoachBookingFragment mCoachBookingFragment;
    private NewFragment newFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helper gets this activity as its context before any of the Helper calls below run.
        Helper.setContext(this);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // One non-cancelable dialog serves every load; while it is showing, getAllData returns at
        // once, so it also stops overlapping downloads.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.download);
        mProgressDialog.setCancelable(false);
        // The selected gym must already be set in the application object; gymData is dereferenced
        // right away.
        gymData = NorneTroApplication.getSelectGym();
        isFCM = getIntent().getBooleanExtra("OPEN_NEWS", false);

        // On a day off the download waits until the user presses OK. Cancelling the dialog another
        // way, such as the back key, dismisses it without running the listener.
        if(gymData.customerData.dayOff == 1){
            new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.is_day_off))
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getAllData();
                        }
                    }).show();
        }else{
            getAllData();
        }
        navigationView = findViewById(R.id.nav_view);
        // Without the list of all gyms the activity closes, and the return skips the token, menu
        // and header setup below.
        if(NorneTroApplication.getAllGymData() == null){
            finish();
            return;
        }

        // The token arrives asynchronously and is sent only when it differs from the one Helper
        // has stored. It is saved locally before the upload, and a failed task leaves everything
        // unchanged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new Instance ID token
                String token = Objects.requireNonNull(task.getResult()).getToken();
                if(!token.equals(Helper.getFCMToken())){
                    Helper.saveFCMToken(token);
                    SendDataObject d = new SendDataObject();
                    d.customerId = gymData.customerData.id;
                    d.fcmToken = token;
                    d.deviceType = "android";
                    DownloadTask.getInstance().appAddUserFCMToken(getApplicationContext(), d, null);
                }
            }
        });
        // Drawer entries are addressed by position, so the order of items in the menu resource
        // must match these indexes. qrcodeEnable 3 shows entries 6 and 7, 1 or 2 shows only entry
        // 7, and 0 hides both.
        navigationView.getMenu().getItem(6).setVisible((NorneTroApplication.getSelectGym().gymData.qrcodeEnable == 3));
        navigationView.getMenu().getItem(7).setVisible((NorneTroApplication.getSelectGym().gymData.qrcodeEnable != 0));
        Helper.log("AAA   " + NorneTroApplication.getSelectGym().gymData.appShop);
        navigationView.getMenu().getItem(8).setVisible(NorneTroApplication.getSelectGym().gymData.appShop != 0);
        // The venue switch entry appears only when the customer has more than one gym, for example
        // two or more.
        navigationView.getMenu().getItem(9).setVisible(NorneTroApplication.getAllGymData().size() > 1);
        navigationView.getMenu().getItem(10).setVisible(NorneTroApplication.getSelectGym().gymData.fcmEnable == 1);

        // News is fetched only for gyms with FCM enabled, the same flag that shows the news entry
        // above.
        if(NorneTroApplication.getSelectGym().gymData.fcmEnable == 1){
            getNewsData();
        }

        navigationView.setNavigationItemSelectedListener(this);
        ((TextView)navigationView.getHeaderView(0).findViewById(R.id.gym_name_tv)).setText(gymData.gymData.rootName + " " + gymData.gymData.name);
        ((TextView)navigationView.getHeaderView(0).findViewById(R.id.gym_other_tv)).setText(gymData.gymData.address);
        ((TextView)navigationView.getHeaderView(0).findViewById(R.id.version_tv)).setText(getString(R.string.version, Helper.getAppVersionName(getApplicationContext())));
        // Toast for the press-back-twice exit; onBackPressed checks whether it is still on screen.
        mToast = Toast.makeText(this, getString(R.string.closeApp), Toast.LENGTH_LONG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permission checks exist from API 23; below that this block is skipped and
        // canChangeEvent keeps its current value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
            ) {
                // Both calendar permissions are requested together under request code
                // PERMISSION_REQUEST_CALENDAR. The result handler settles canChangeEvent.
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
                }, PERMISSION_REQUEST_CALENDAR);

            }else{
                    // Both permissions were granted earlier, so no request is needed.
                    canChangeEvent = true;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed here.
        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume the server is asked for an alternate offer for this customer.
        SendDataObject data = new SendDataObject();
        data.customerId = NorneTroApplication.getSelectGym().customerData.id;
        DownloadTask.getInstance().appGetNotifyGroupWS(MainActivity.this, data, o -> {
            if(o instanceof ResponseData){
                ResponseData rd = (ResponseData)o;
                if(rd.notifyGWS != null){
                    // Only the first offer in the list is shown.
                    haveAlternate(rd.notifyGWS.get(0));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The first back press shows the exit toast; a second press while that toast is still
            // visible cancels it and leaves the activity.
            if(mToast.getView().isShown()) {
                mToast.cancel();
                super.onBackPressed();
            } else {
                mToast.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Both items are kept so the drawer handler can show or hide them for each page.
        reloadItem = menu.findItem(R.id.action_reload);
        signatureItem = menu.findItem(R.id.action_signature);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_reload) {
            // Reload on the news or coach booking page refreshes only that fragment, and any other
            // page, or none yet checked (the first load failed), reloads all data.
            if(navigationView.getCheckedItem() != null && navigationView.getCheckedItem().getItemId() == R.id.nav_venue_news && newFragment != null){
                newFragment.getData();
                return true;
            }
            if(navigationView.getCheckedItem() != null && navigationView.getCheckedItem().getItemId() == R.id.nav_coach_booking && mCoachBookingFragment != null){
                mCoachBookingFragment.getData();
                return true;
            }
            getAllData();
            return true;
        }

        // Opens the signature screen and then falls through, so the result comes from the
        // superclass.
        if (id == R.id.action_signature) {
            startActivity(new Intent(MainActivity.this, SignatureActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The reload action is hidden on the coach group and worksheet history pages and shown on
        // the others; the store page hides it again below.
        reloadItem.setVisible(id != R.id.nav_coach_group && id != R.id.nav_worksheet_history);
        // The signature action is hidden here and shown again only for the store page.
        signatureItem.setVisible(false);

        // A null fragment at the end means the content area is left unchanged, as happens while a
        // camera permission is pending.
        Fragment fragment = null;
        if(id == R.id.nav_booking_list){
            // A fresh booking fragment is built on every selection, and the field keeps it for
            // resetData.
            fragment = newBookingMainFragment = NewBookingMainFragment.newInstance();
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.booking_list);
        }else if(id == R.id.nav_booking_history){
            if(mBookingHistoryFragment == null){
                mBookingHistoryFragment = BookingHistoryFragment.newInstance();
            }
            fragment = mBookingHistoryFragment;
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.booking_history);
        }else if(id == R.id.nav_order_history){
            if(mOrderFragment == null){
                mOrderFragment = OrderFragment.newInstance();
            }
            fragment = mOrderFragment;
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.order_history);
        }else if(id == R.id.nav_qr_code_old){
            // Without the camera permission the request is sent and no fragment is set;
            // onRequestPermissionsResult opens the scanner after a grant.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_QRCODE_PERMISSIONS);
            else
                fragment = new ScanQrcodeFragment();
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.qr_code_old);
        }else if(id == R.id.nav_qr_code){
            // qrcodeEnable 2 or 3 shows the QR code page, 1 opens the scanner after the camera
            // check, and 0 or below only changes the title.
            int qrcodeEnable = NorneTroApplication.getSelectGym().gymData.qrcodeEnable;
            if(qrcodeEnable > 1){
                if(qrcodeFragment == null){
                    qrcodeFragment = QrcodeFragment.newInstance();
                }
                fragment = qrcodeFragment;
            }else if(qrcodeEnable == 1){
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_QRCODE_PERMISSIONS);
                else
                    fragment = new ScanQrcodeFragment();
            }
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.qr_code);
        }else if(id == R.id.nav_venue_setting){
            // The gym list goes along as JSON together with the stored token. Returning false
            // leaves this entry unchecked, and the drawer is not closed.
            Intent i = new Intent(MainActivity.this, SelectVenueActivity.class);
            i.putExtra("GYM_LIST", new Gson().toJson(NorneTroApplication.getAllGymData()));
            i.putExtra("token", Helper.getToken(getApplicationContext()));
            startActivity(i);
            return false;
        }else if(id == R.id.nav_venue_news){
            if(newFragment == null){
                newFragment = NewFragment.newInstance();
            }
            fragment = newFragment;
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.venue_news);
        }else if(id == R.id.nav_venue_regulation){
            fragment = new RegulationFragment();
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.venue_regulation);
        }else if(id == R.id.nav_coach_group){
            fragment = new CoachListFragment();
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.coach_group);
        }else if(id == R.id.nav_logout){
            // After logout the login screen opens and this activity finishes; false leaves the
            // entry unchecked.
            Helper.logout();
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return false;
        }else if(id == R.id.nav_coach_booking){
            if (mCoachBookingFragment == null) {
                mCoachBookingFragment = CoachBookingFragment.newInstance();
            }
            fragment = mCoachBookingFragment;
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.coach_booking);
        }else if(id == R.id.nav_store){
            // The store page is the only one that shows the signature action, and it hides reload.
            signatureItem.setVisible(true);
            reloadItem.setVisible(false);
            if(mItemListFragment == null){
                mItemListFragment = ItemListFragment.newInstance();
            }
            fragment = mItemListFragment;
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.store);
        }else if(id == R.id.nav_worksheet_history){
            if (mWorksheetHistoryFragment == null) {
                mWorksheetHistoryFragment = WorksheetHistoryFragment.newInstance();
            }
            fragment = mWorksheetHistoryFragment;
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.worksheet_history);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // replace swaps out whatever page is in the container without adding it to the back stack.
        if(fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.context_ll, fragment).commit();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Taps on reload while a download runs are ignored, because the progress dialog is still
     * showing; the same is true while showProgressDialog(true) has it open.
     */
    public synchronized void getAllData(){
        if(mProgressDialog.isShowing()){
            return;
        }
        mProgressDialog.show();

        SendDataObject data = new SendDataObject();
        data.customerId = gymData.customerData.id;
        data.gymId = gymData.gymData.gymId;
        // Asks for the customer's worksheets for the next 14 days at the selected gym.
        data.inDays = 14;
        DownloadTask.getInstance().getCustomerWSInRange(MainActivity.this, data, new DownloadDataCallback(){
            @Override
            public void serverRequest_Callback(Object o) {
                // An answer after this activity was destroyed (the phone was turned) is dropped;
                // the new activity loads again.
                if(isDestroyed()) return;
                // The dialog is closed before the answer is checked, so both success and error
                // paths leave it closed.
                mProgressDialog.dismiss();
                if(o instanceof ResponseData){
                    ResponseData rd = (ResponseData) o;
                    if(rd.err == null){
                        // Only an answer with no err value is applied; every other answer,
                        // including a non-ResponseData object, shows the server error.
                        resetData(rd);
                    }else{
                        Helper.showServerError(getApplicationContext());
                    }
                }else{
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    private void resetData(ResponseData res){
        ((TextView)navigationView.getHeaderView(0).findViewById(R.id.gym_name_tv)).setText(gymData.gymData.rootName + " " + gymData.gymData.name);
        ((TextView)navigationView.getHeaderView(0).findViewById(R.id.gym_other_tv)).setText(gymData.gymData.address);
        if(NorneTroApplication.getSelectGym().gymData.countLogbook == 1){
            // Round the visitor count up to the next multiple of ten
            int no = (res.enterNo % 10 == 0) ? res.enterNo / 10 : (res.enterNo / 10) + 1;
            // For example an enterNo of 23 becomes 30, 40 stays 40, and 0 shows 0.
            no *= 10;
            navigationView.getHeaderView(0).findViewById(R.id.gym_people_tv).setVisibility(View.VISIBLE);
            ((TextView)navigationView.getHeaderView(0).findViewById(R.id.gym_people_tv)).setText(getString(R.string.gym_people, Integer.toString(no)));
        }else{
            navigationView.getHeaderView(0).findViewById(R.id.gym_people_tv).setVisibility(View.GONE);
        }

        PointMainData pmd = res.pointLog;
        orders = res.orders;
        // Orders are stored just above, so the expiry check sees this answer's list; it runs once
        // per activity instance.
        if(!fistLoading) {
            fistLoading = true;
            checkExpiryDate();
        }
        gymGroupWorkSheet = res.gymGroupWorkSheet;
        gymWSIn = res.gymWSIn;
        // The count starts from zero on each load and counts entries whose countType is gclass or
        // point, ignoring case; for example GClass, point and month give 2.
        NorneTroApplication.bookingClass = 0;
        for(GymGroupWorkSheet g : gymWSIn){
            if(g.countType.toLowerCase().equals("gclass") || g.countType.toLowerCase().equals("point"))
                NorneTroApplication.bookingClass++;
        }
        NorneTroApplication.setOverBookingClassType(0);

        // When the activity was opened from a news notification, the first load goes to the news
        // page. performIdentifierAction goes through the same handler as a drawer tap.
        if(isFCM){
            isFCM = false;
            if(newFragment == null){
                newFragment = NewFragment.newInstance();
            }
            navigationView.setCheckedItem(R.id.nav_venue_news);
            navigationView.getMenu().performIdentifierAction(R.id.nav_venue_news, 0);
        }else{
            // On the first load no booking fragment exists yet, so the booking list is opened.
            // Later loads refresh the existing pages in place, and resetView runs only while that
            // fragment is attached.
            if(newBookingMainFragment == null){
                navigationView.setCheckedItem(R.id.nav_booking_list);
                navigationView.getMenu().performIdentifierAction(R.id.nav_booking_list, 0);
            }else{
                if(newBookingMainFragment.isAdded()) {
                    newBookingMainFragment.resetView();
                }
                if(mBookingHistoryFragment != null) mBookingHistoryFragment.resetData();
                if(mOrderFragment != null) mOrderFragment.resetData();
            }
        }
        ((TextView)navigationView.getHeaderView(0).findViewById(R.id.my_name)).setText(getString(R.string.my_name, gymData.customerData.username));

        // Each balance line is visible only when its log exists and the balance is positive, else hidden.
        if(pmd.classLog != null && pmd.classLog.pBalance > 0){
            ((TextView)navigationView.getHeaderView(0).findViewById(R.id.my_class_tv)).setText(getString(R.string.my_class, NorneTroApplication.formatter.format(pmd.classLog.pBalance)));
            navigationView.getHeaderView(0).findViewById(R.id.my_class_tv).setVisibility(View.VISIBLE);
        }else{
            navigationView.getHeaderView(0).findViewById(R.id.my_class_tv).setVisibility(View.GONE);
        }
        if(pmd.pointLog != null && pmd.pointLog.pBalance > 0){
            ((TextView)navigationView.getHeaderView(0).findViewById(R.id.my_point_tv)).setText(getString(R.string.my_point, NorneTroApplication.formatter.format(pmd.pointLog.pBalance)));
            navigationView.getHeaderView(0).findViewById(R.id.my_point_tv).setVisibility(View.VISIBLE);
        }else{
            navigationView.getHeaderView(0).findViewById(R.id.my_point_tv).setVisibility(View.GONE);
        }
        if(pmd.eeLog != null && pmd.eeLog.pBalance > 0){
            ((TextView)navigationView.getHeaderView(0).findViewById(R.id.my_ee_tv)).setText(getString(R.string.my_ee, NorneTroApplication.formatter.format(pmd.eeLog.pBalance)));
            navigationView.getHeaderView(0).findViewById(R.id.my_ee_tv).setVisibility(View.VISIBLE);
        }else{
            navigationView.getHeaderView(0).findViewById(R.id.my_ee_tv).setVisibility(View.GONE);
        }
        if(pmd.tkLog != null && pmd.tkLog.pBalance > 0){
            ((TextView)navigationView.getHeaderView(0).findViewById(R.id.my_tk_tv)).setText(getString(R.string.my_tk, NorneTroApplication.formatter.format(pmd.tkLog.pBalance)));
            navigationView.getHeaderView(0).findViewById(R.id.my_tk_tv).setVisibility(View.VISIBLE);
        }else{
            navigationView.getHeaderView(0).findViewById(R.id.my_tk_tv).setVisibility(View.GONE);
        }
    }

    private void checkExpiryDate(){
        StringBuffer sb = new StringBuffer();
        int alarmLeftDay = NorneTroApplication.getSelectGym().gymData.alarmLeftDay;
        // A gym value of zero or below falls back to a seven-day warning window.
        if(alarmLeftDay <= 0)
            alarmLeftDay = 7;
        // This local format hides the static df of the same name, so sortData's formatter is not
        // touched.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // date is reused below as scratch space for each order's end time, after now and
        // nowPlusDay have been formatted from it.
        Date date = new Date(System.currentTimeMillis());
        String now = df.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, alarmLeftDay);
        String nowPlusDay = df.format(calendar.getTime());
        for(int i = 0; i < orders.size(); i++){
            // endUTC is in seconds, hence the factor of 1000; an endUTC of 0 means no end date and
            // the order is skipped.
            if(orders.get(i).endUTC != 0) {
                date.setTime(orders.get(i).endUTC * 1000L);
                String dueDate = df.format(date);
                // Helper.checkDayOff receives today, the due date and today plus alarmLeftDay, all
                // as yyyy-MM-dd strings; each order it accepts adds its product name on its own
                // line.
                if(Helper.checkDayOff(now, dueDate, nowPlusDay)){
                    sb.append(orders.get(i).productData.name);
                    sb.append("\n");
                }
            }
        }

        // Each listed name adds at least a newline, so a longer buffer means at least one
        // non-empty name; a single empty name gives length 1 and shows no dialog.
        if(sb.length() > 1){
            new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom).setTitle(getString(R.string.expiry_date, alarmLeftDay)).setMessage(sb.toString())
                    .setNegativeButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss()
            ).show();
        }
    }

    public void getNewsData(){
        SendDataObject data = new SendDataObject();
        // Customer and gym come from Helper's stored values, not from the gymData field used
        // elsewhere in this class.
        data.customerId = Helper.getUserID(getApplicationContext());
        data.gymId = Helper.getSelectGymData().gymData.gymId;
        DownloadTask.getInstance().appGetGymNews(getApplicationContext(), data, o -> {
            if(o instanceof ResponseData){
                ResponseData rd = (ResponseData) o;
                NorneTroApplication.gymNews = rd.gymNews;
                // The news list is stored in the application object first; the prompt appears only
                // when Helper.checkNewsMD5 returns false for the JSON of that list.
                if(!Helper.checkNewsMD5(new Gson().toJson(NorneTroApplication.gymNews))){
                    // Any open progress dialog is closed so the prompt is not shown beneath it.
                    showProgressDialog(false);
                    new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom).setMessage(R.string.hasNews)
                            .setNegativeButton(android.R.string.ok, (dialogInterface, i) -> {
                                navigationView.setCheckedItem(R.id.nav_venue_news);
                                navigationView.getMenu().performIdentifierAction(R.id.nav_venue_news, 0);
                                dialogInterface.dismiss();
                            })
                            .setPositiveButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss()
                            ).show();
                }
            }
        });
    }

    /**
     * true shows the shared dialog unless it is already up, and false dismisses it. While it is
     * showing, getAllData refuses to start.
     */
    public void showProgressDialog(boolean p){
        if(p){
            if(mProgressDialog.isShowing()){
                return;
            }
            mProgressDialog.show();
        }else{
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_CALENDAR:
                // One or two results are expected; an empty array, returned when the request is
                // interrupted, leaves canChangeEvent unchanged.
                if(grantResults.length == 1)
                    canChangeEvent = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                else if(grantResults.length == 2)
                    canChangeEvent = grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                break;
            case REQUEST_CODE_QRCODE_PERMISSIONS:
                // On grant the scanner opens directly, because the navigation handler left the
                // content unchanged while the permission was pending. An interrupted request
                // returns no result and opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With qrcodeEnable 3 the new QR entry opens the QR code page without the
                    // camera, so a camera request came from the old scanner entry. With 1 only the
                    // new entry is visible and it asked for the camera.
                    if(NorneTroApplication.getSelectGym().gymData.qrcodeEnable == 3){
                        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.qr_code_old);
                    }else{
                        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.qr_code);
                    }
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    getSupportFragmentManager().beginTransaction().replace(R.id.context_ll, new ScanQrcodeFragment()).commit();
                }
                break;
        }
    }

    public void sortData(){
        // With no worksheets yet, the previous buckets and labels stay as they are.
        if(gymGroupWorkSheet==null){
            return;
        }
        // The static fields are rebuilt if they were set to null, since other classes can reach
        // them.
        if(dataMap == null){
            dataMap = new HashMap<>();
        }
        if(dates == null){
            dates = new ArrayList<>();
        }
        if(sf == null){
            sf = new SimpleDateFormat("MM-dd (E)");
        }
        if(df == null){
            df = new SimpleDateFormat("yyyy-MM-dd");
        }

        // Both are cleared so that a new call replaces the old days instead of adding to them.
        dataMap.clear();
        dates.clear();

        // This sort by date only serves to find the last scheduled day; the list is sorted again
        // by time below.
        Collections.sort(gymGroupWorkSheet, new Comparator<GymGroupWorkSheet>() {
            @Override
            public int compare(GymGroupWorkSheet g1, GymGroupWorkSheet g2) {
                return g1.scheduleDate.compareTo(g2.scheduleDate);
            }
        });

        Calendar calendar = Calendar.getInstance();
        int diffDay = 0;
        // diffDay is what Helper.dayDiff gives for today and the last scheduled date; for example,
        // if it returns 10, eleven day labels are built.
        if(gymGroupWorkSheet.size() > 0)
            diffDay =  Helper.dayDiff(df.format(calendar.getTime()), gymGroupWorkSheet.get(gymGroupWorkSheet.size() - 1).scheduleDate,"yyyy-MM-dd");
        // An empty list or a last day at most one day away still gives a week of labels, today
        // plus six.
        if(diffDay <= 1)
            diffDay = 6;

        // Sorting the whole list by time leaves each day's bucket below in order of scheduleAt,
        // because every entry is added to its bucket in list order.
        Collections.sort(gymGroupWorkSheet, new Comparator<GymGroupWorkSheet>() {
            @Override
            public int compare(GymGroupWorkSheet g1, GymGroupWorkSheet g2) {
                return g1.scheduleAt.compareTo(g2.scheduleAt);
            }
        });

        // The loop runs diffDay + 1 times, and each pass adds one label to dates and one empty
        // bucket to dataMap, moving the calendar one day ahead.
        for(int i = 0; i <= diffDay; i++){
            dates.add(sf.format(calendar.getTime()));
            ArrayList<GymGroupWorkSheet> list = new ArrayList<>();
            dataMap.put(sf.format(calendar.getTime()), list);
            calendar.add(Calendar.DATE, 1);
        }

        for(GymGroupWorkSheet g : gymGroupWorkSheet){
            try {
                Date d = df.parse(g.scheduleDate);
                // Entries whose day has no bucket, for example before today, are left out.
                if(dataMap.containsKey(sf.format(d.getTime()))){
                    Objects.requireNonNull(dataMap.get(sf.format(d.getTime()))).add(g);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void haveAlternate(GymGroupWorkSheet g){
        // ttl is in seconds; an offer whose ttl has already passed is dropped without a dialog.
        if(System.currentTimeMillis() < g.ttl * 1000L) {
            showProgressDialog(false);
            new AlertDialog.Builder(this, R.style.AlertDialogCustom).setTitle(R.string.alternate_title)
                    .setMessage(getString(R.string.alternate_context, g.scheduleDate + " " + g.scheduleAt, g.title))
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The time is checked again when OK is pressed, because the user may
                            // leave the dialog open past the ttl.
                            if (System.currentTimeMillis() < g.ttl * 1000L) {
                                // The progress dialog stays up during the confirmation call, which
                                // also blocks getAllData until the answer comes.
                                showProgressDialog(true);
                                SendDataObject data = new SendDataObject();
                                data.customerId = NorneTroApplication.getSelectGym().customerData.id;
                                data.groupClassId = g.id;
                                data.ttl = g.ttl;
                                DownloadTask.getInstance().appConfirmAddGroupWS(MainActivity.this, data, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object o) {
                                        showProgressDialog(false);
                                        if (o instanceof ResponseData) {
                                            ResponseData rd = (ResponseData) o;
                                            // A reply with no err means the place was reserved;
                                            // any err shows the timeout message.
                                            if (rd.err == null) {
                                                new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom).setMessage(getString(R.string.reserved))
                                                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                            }
                                                        }).show();
                                            }else{
                                                new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom).setMessage(getString(R.string.alternate_timeout))
                                                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                            }
                                                        }).show();
                                            }
                                        }else{
                                            Helper.showServerError(MainActivity.this);
                                        }
                                    }
                                });
                            }else{
                                new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom).setMessage(getString(R.string.alternate_timeout))
                                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                            }
                        }
                    })
                    .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Each constant carries an integer code, 1 to 9 in declaration order, readable through value
     * or getValue().
     */
    public enum ProductType {
        UNIT(1),
        EE_POINT(2),
        MONTH(3),
        POINT(4),
        GCLASS(5),
        PROCLASS(6),
        CLASS(7),
        SPLAN(8),
        TK_POINT(9);

        public final int value;

        ProductType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
}
