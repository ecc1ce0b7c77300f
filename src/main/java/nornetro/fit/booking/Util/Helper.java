package nornetro.fit.booking.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nornetro.fit.booking.BuildConfig;
import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.R;

/**
 * Stored login and gym state (SharedPreferences of the context given to setContext), the time
 * rules of the booking screens and small text helpers. Times are "yyyy-MM-dd HH:mm" in the
 * device's zone, offsets and durations are milliseconds.
 */
public class Helper {
    private static final String TAG = "NorneTro";
    private static final String PREFS = "NorneTroData";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userID";
    private static final String KEY_ALL_GYM = "allGym";
    private static final String KEY_SELECT_GYM = "selectGym";
    private static final String KEY_FCM_TOKEN = "fcmToken";
    private static final String KEY_NEWS_MD5 = "newsMD5";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLoginData(Context c, String token, String customerId) {
        prefs(c).edit().putString(KEY_TOKEN, token).putString(KEY_USER_ID, customerId).apply();
    }

    public static String getToken(Context c) {
        return prefs(c).getString(KEY_TOKEN, null);
    }

    public static String getUserID(Context c) {
        return prefs(c).getString(KEY_USER_ID, null);
    }

    /**
     * The push token is cleared too, so the next account logged in on this device sends it again.
     */
    public static void logout() {
        prefs(context).edit().remove(KEY_TOKEN).remove(KEY_USER_ID).remove(KEY_FCM_TOKEN).apply();
        NorneTroApplication.saveAllGymData(null);
        NorneTroApplication.setSelectGym(null);
    }

    private static void putJson(String key, Object value) {
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
        }
    }

    public static void saveAllGym(List<CustomerAtGym> gyms) {
        putJson(KEY_ALL_GYM, gyms);
    }

    public static List<CustomerAtGym> getAllGym() {
        String json = prefs(context).getString(KEY_ALL_GYM, null);
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<CustomerAtGym>>() {}.getType());
    }

    public static void saveSelectGym(CustomerAtGym gym) {
        putJson(KEY_SELECT_GYM, gym);
    }

    public static CustomerAtGym getSelectGymData() {
        String json = prefs(context).getString(KEY_SELECT_GYM, null);
        return json == null ? null : new Gson().fromJson(json, CustomerAtGym.class);
    }

    /**
     * True when the stored gym is still in the list; its fresh entry from the list becomes the
     * selected gym.
     */
    public static boolean checkSelectGym(List<CustomerAtGym> list) {
        CustomerAtGym saved = getSelectGymData();
        if (saved == null) return false;
        for (CustomerAtGym gym : list) {
            if (saved.gymData.gymId.equals(gym.gymData.gymId)) {
                NorneTroApplication.setSelectGym(gym);
                return true;
            }
        }
        return false;
    }

    public static void saveFCMToken(String token) {
        prefs(context).edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public static String getFCMToken() {
        return prefs(context).getString(KEY_FCM_TOKEN, null);
    }

    /**
     * True when the news are the same as last time; otherwise the new MD5 is remembered and false
     * tells the caller there is news.
     */
    public static boolean checkNewsMD5(String news) {
        String md5 = getMd5(news);
        if (md5.equals(prefs(context).getString(KEY_NEWS_MD5, null))) return true;
        prefs(context).edit().putString(KEY_NEWS_MD5, md5).apply();
        return false;
    }

    public static int getRssi() {
        return NorneTroApplication.getSelectGym().gymData.rssi;
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Cancelling (and booking, with reservLimit) is possible until limit ms before the start.
     */
    public static boolean isCanCancel(String start, long limit) {
        Date d = parse(DATE_TIME, start);
        return d != null && System.currentTimeMillis() < d.getTime() - limit;
    }

    /**
     * From before ms ahead of the start until the end of the class.
     */
    public static boolean isCanCheckIn(String start, long before, long duration) {
        Date d = parse(DATE_TIME, start);
        long now = System.currentTimeMillis();
        return d != null && now >= d.getTime() - before && now <= d.getTime() + duration;
    }

    public static boolean isTimeOut(String start, long duration) {
        Date d = parse(DATE_TIME, start);
        return d != null && System.currentTimeMillis() > d.getTime() + duration;
    }

    /**
     * The QR check-in of a booked class opens offset ms before its start and stays open.
     */
    public static boolean isUserCanCheck(String start, long offset) {
        Date d = parse(DATE_TIME, start);
        return d != null && System.currentTimeMillis() >= d.getTime() - offset;
    }

    /**
     * The time isUserCanCheck opens, as "yyyy-MM-dd HH:mm".
     */
    public static String getTimeOut(String start, long offset) {
        Date d = parse(DATE_TIME, start);
        return d == null ? start : new SimpleDateFormat(DATE_TIME).format(new Date(d.getTime() - offset));
    }

    /**
     * A coach session can be signed while it runs, from its start to its end.
     */
    public static boolean isCoachCanCheck(String start, long duration) {
        return isCanCheckIn(start, 0, duration);
    }

    /**
     * day lies between from and to, both included ("yyyy-MM-dd").
     */
    public static boolean checkDayOff(String from, String day, String to) {
        Date f = parse("yyyy-MM-dd", from), d = parse("yyyy-MM-dd", day), t = parse("yyyy-MM-dd", to);
        return f != null && d != null && t != null && !d.before(f) && !d.after(t);
    }

    /**
     * Whole days from a to b (positive when b is later), 0 if either cannot be read.
     */
    public static int dayDiff(String a, String b, String pattern) {
        Date da = parse(pattern, a), db = parse(pattern, b);
        if (da == null || db == null) return 0;
        return Math.round((db.getTime() - da.getTime()) / 86400000f);
    }

    /**
     * "yyyy-MM-dd" becomes "yyyy-MM-dd (weekday)"; null if it is no such date.
     */
    public static String getWeek(String date) {
        Date d = parse("yyyy-MM-dd", date);
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd (E)").format(d);
    }

    public static String getDTUTC(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    /**
     * "HH:mm" plus minutes, as "HH:mm".
     */
    public static String getCoachClassEndTime(String start, int minutes) {
        Date d = parse("HH:mm", start);
        return d == null ? start : new SimpleDateFormat("HH:mm").format(new Date(d.getTime() + minutes * 60000L));
    }

    public static String getOrderContext(OrdersData order) {
        if (order.endUTC == 0) return context.getString(R.string.util_order_no_limit);
        return context.getString(R.string.util_order_valid_until, getDTUTC("yyyy-MM-dd", order.endUTC));
    }

    public static String numberFormat(double price) {
        return new DecimalFormat("#,##0.##").format(price);
    }

    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String getAppVersionName(Context c) {
        return BuildConfig.VERSION_NAME;
    }

    public static String getCoachImageUrl(String fileName) {
        return context.getString(R.string.server_url) + "images/" + fileName;
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void showServerError(Context c) {
        Toast.makeText(c, R.string.util_server_error, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }
}
