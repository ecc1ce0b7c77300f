package nornetro.fit.booking.Util;

/**
 * Called on the main thread with a ResponseData, or with an ErrorObject when the call failed.
 */
public interface DownloadDataCallback {
    void serverRequest_Callback(Object object);
}
