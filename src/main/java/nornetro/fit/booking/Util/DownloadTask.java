/*
 * Each public call hands post its endpoint name, so every endpoint shares the same request path.
 * post builds the URL and the JSON body on the caller's thread. It then starts a new thread that
 * sends the body, requires HTTP 200 and parses the reply into a ResponseData with Gson. Any
 * exception along the way, including a non-200 status or an empty reply, becomes an ErrorObject
 * with the exception's text. The result is posted through a main-looper Handler, so callbacks run
 * on the main thread, in whatever order the requests finish.
 */
package nornetro.fit.booking.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import nornetro.fit.booking.Model.ErrorObject;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;

/**
 * Talks to the gym's backend. Every call POSTs the SendDataObject as JSON to
 * server_url + "app/" + the call's name off the main thread, and hands the callback (may be null)
 * on the main thread a ResponseData, or an ErrorObject when nothing readable came back.
 */
public class DownloadTask {
    /**
     * Created lazily. getInstance is synchronized, so two threads cannot create two instances.
     */
    private static DownloadTask instance;
    /**
     * One Gson is shared by the caller threads and all request threads; Gson instances are
     * thread-safe.
     */
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so every callback reaches the UI thread whichever thread made the
     * call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadTask getInstance() {
        if (instance == null) {
            instance = new DownloadTask();
        }
        return instance;
    }

    /**
     * With Gson's defaults, null String fields of SendDataObject are left out of the JSON, while
     * int and long fields such as inDays, numP and ttl are always sent, as 0 when unset.
     */
    public void appLogin(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appLogin", sendDataObject, callback); }
    public void getCustomerData(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "getCustomerData", sendDataObject, callback); }
    public void getCustomerWSInRange(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "getCustomerWSInRange", sendDataObject, callback); }
    public void reserveGroupClass(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "reserveGroupClass", sendDataObject, callback); }
    public void checkReserveStatus(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "checkReserveStatus", sendDataObject, callback); }
    public void cancelGroupClass(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "cancelGroupClass", sendDataObject, callback); }
    public void appGetNotifyGroupWS(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appGetNotifyGroupWS", sendDataObject, callback); }
    public void appConfirmAddGroupWS(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appConfirmAddGroupWS", sendDataObject, callback); }
    public void appGetGymNews(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appGetGymNews", sendDataObject, callback); }
    public void appAddUserFCMToken(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appAddUserFCMToken", sendDataObject, callback); }
    public void appGetGymCoach(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appGetGymCoach", sendDataObject, callback); }
    public void appGetCustomerCoachWSInDays(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appGetCustomerCoachWSInDays", sendDataObject, callback); }
    public void appSignWorksheet(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appSignWorksheet", sendDataObject, callback); }
    public void appGetMyGroupWorksheetHistory(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appGetMyGroupWorksheetHistory", sendDataObject, callback); }
    public void appGetMyWorksheetHistory(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appGetMyWorksheetHistory", sendDataObject, callback); }
    public void appGetGymProducts(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appGetGymProducts", sendDataObject, callback); }
    public void appGetGymERPUser(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appGetGymERPUser", sendDataObject, callback); }
    public void appNewOrder(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appNewOrder", sendDataObject, callback); }
    public void appDeleteOrder(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appDeleteOrder", sendDataObject, callback); }
    public void appAddSign(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appAddSign", sendDataObject, callback); }
    public void appQRCodeScanToPOS(Context context, SendDataObject sendDataObject, DownloadDataCallback callback) { post(context, "appQRCodeScanToPOS", sendDataObject, callback); }

    /**
     * The context is used only to read server_url, and only on the calling thread.
     */
    private void post(Context context, String method, SendDataObject sendDataObject, DownloadDataCallback callback) {
        // server_url is joined without a separator, so it must end in "/" for the URL to be
        // server_url + "app/appLogin".
        final String url = context.getString(R.string.server_url) + "app/" + method;
        // The body is serialized before the thread starts, so later changes to sendDataObject by
        // the caller do not reach the request.
        final byte[] body = gson.toJson(sendDataObject).getBytes(StandardCharsets.UTF_8);
        // Each request gets its own thread, named after the endpoint. There is no queue and no
        // limit on parallel requests.
        new Thread(() -> {
            Object result;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Waits up to 10 s to connect and 30 s between reads. A timeout throws and ends as
                // an ErrorObject.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the stream finishes the request body before the status code is read.
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body);
                }
                // Any code other than 200 counts as a failure, including other 2xx codes such as
                // 204.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(method + ": HTTP " + conn.getResponseCode());
                }
                try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    // Malformed JSON makes Gson throw, and the catch below turns that into an
                    // ErrorObject. An empty body makes fromJson return null.
                    result = gson.fromJson(reader, ResponseData.class);
                }
                if (result == null) {
                    // An empty reply is routed into the same catch as every other failure.
                    throw new IOException(method + ": empty answer");
                }
            } catch (Exception e) {
                // toString gives the exception class and its message, for example
                // "java.io.IOException: appLogin: HTTP 500".
                result = new ErrorObject(e.toString());
            } finally {
                // The connection is released on every path, including after an exception.
                if (conn != null) conn.disconnect();
            }
            // An effectively final copy, so the posted lambda can capture it.
            final Object answer = result;
            // With a null callback the request is still sent and its answer is dropped.
            if (callback != null) {
                // The callback runs even if the calling screen is gone by then, so callers check
                // that themselves, as NewFragment does with isAdded.
                handler.post(() -> callback.serverRequest_Callback(answer));
            }
        }, "DownloadTask-" + method).start();
    }
}
