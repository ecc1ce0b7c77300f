/*
 * Sets up process-wide services and holds app-wide static state. onCreate hands the application
 * context to Helper and starts Fresco with a sized disk cache and a custom memory-cache supplier
 * before any image loads. The selected gym and the gym list live in static fields that are filled
 * lazily from Helper storage when null, and their setters write through to that storage. The
 * beacon region callbacks required by BootstrapNotifier are empty.
 */
package nornetro.fit.booking;

import android.app.ActivityManager;
import android.app.Application;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.text.DecimalFormat;
import java.util.List;

import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.NewsData;
import nornetro.fit.booking.Model.ProductData;
import nornetro.fit.booking.Util.FrescoCacheParams;
import nornetro.fit.booking.Util.Helper;

import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;

public class NorneTroApplication extends Application implements BootstrapNotifier {
    public static final String OPEN_NEWS = "OPEN_NEWS";
    public static NorneTroApplication application;
    /**
     * Shared with the adapter for cost text; "#.#" keeps at most one decimal, so 2.56 is shown as
     * "2.6".
     */
    public static DecimalFormat formatter = new DecimalFormat("#.#");
    /**
     * Read it through getSelectGym so that a null value is reloaded from storage.
     */
    private static CustomerAtGym selectGym;
    private static List<CustomerAtGym> allGymData;
    public static ProductData selectProductData;
    /**
     * Must be updated before setOverBookingClassType, which compares it with a limit.
     */
    public static int bookingClass = 0;
    public static boolean isOverBookingClass = false;
    public static List<NewsData> gymNews;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the Helper storage calls used by the static getters depend on it.
        Helper.setContext(this);

        final ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // This is 40 MiB, or 41,943,040 bytes, and the disk cache drops to 10 MiB and 5 MiB when
        // disk space runs low.
        final int mCacheSize = 1024 * 1024 * 40;

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryPath(getCacheDir())
                        .setBaseDirectoryName("nornetro_mp_cache")
                        .setMaxCacheSize(mCacheSize)
                        .setMaxCacheSizeOnLowDiskSpace(10 * 1024 * 1024)
                        .setMaxCacheSizeOnVeryLowDiskSpace(5 * 1024 * 1024)
                        .build())
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapMemoryCacheParamsSupplier(
                        new FrescoCacheParams(mActivityManager))
                .build();
        // Fresco must be initialised before any Drawee view loads an image.
        Fresco.initialize(getApplicationContext(), config);

    }

    public static void saveAllGymData(List<CustomerAtGym> gymData) {
        allGymData = gymData;
        Helper.saveAllGym(gymData);
    }

    public static List<CustomerAtGym> getAllGymData() {
        if (allGymData == null) {
            allGymData = Helper.getAllGym();
        }
        return allGymData;
    }

    /**
     * Changes only memory. After the process restarts, getSelectGym reloads the last saved gym
     * instead.
     */
    public static void setSelectGymNoSave(CustomerAtGym selectGym) {
        NorneTroApplication.selectGym = selectGym;
    }

    public static void setSelectGym(CustomerAtGym selectGym) {
        setSelectGymNoSave(selectGym);
        Helper.saveSelectGym(selectGym);
    }

    public static CustomerAtGym getSelectGym() {
        if (selectGym == null) {
            selectGym = Helper.getSelectGymData();
        }
        return selectGym;
    }

    public static void setOverBookingClassType(int gymClass_pBookingLimit) {
        // A limit of zero or less means no limit and always gives false. For example, with a limit
        // of 3, a bookingClass of 3 gives true and 2 gives false.
        if (gymClass_pBookingLimit > 0 && bookingClass >= gymClass_pBookingLimit) {
            isOverBookingClass = true;
        } else {
            isOverBookingClass = false;
        }
    }

    @Override

    public void onLowMemory() {
        Helper.log("IS ON LOW MEMORY!!!     IS ON LOW MEMORY!!!     IS ON LOW MEMORY!!!     IS ON LOW MEMORY!!!     IS ON LOW MEMORY!!!");
        super.onLowMemory();
    }

    @Override
    public void didEnterRegion(Region region) {
    }

    @Override
    public void didExitRegion(Region region) {
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
    }

}
