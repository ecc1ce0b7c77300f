/*
 * Runs an AltBeacon ranging session across all beacons and rebroadcasts every ranging result as a
 * MO_HOT_BEACON_ACTION intent, which the beacon receivers consume. onCreate sets the scan timing
 * and binds to the BeaconManager. Ranging starts only once onBeaconServiceConnect is called back,
 * and onDestroy stops it, unbinds and unregisters the stop receiver.
 */
package nornetro.fit.booking.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nornetro.fit.booking.Util.Helper;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconService extends Service implements BeaconConsumer, RangeNotifier {
    private BeaconManager beaconManager;
    /**
     * Periods are in milliseconds: in the foreground each cycle scans for 300 ms and then pauses
     * for 200 ms; in the background it scans for 1000 ms with no pause.
     */
    private static final long DEFAULT_SCAN_PERIOD = 300l;
    private static final long DEFAULT_BETWEEN_SCAN_PERIOD = 200l;
    private static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 1000l;
    private static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 0l;

    private StopReceiver stopReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        beaconManager = BeaconManager.getInstanceForApplication(getApplication());
        initBeacon();

        // bind connects asynchronously, so no beacon callbacks arrive until onBeaconServiceConnect
        // runs.
        beaconManager.bind(this);
        stopReceiver = new StopReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("");
        // StopReceiver ends the service on any broadcast this filter matches, which runs the
        // cleanup in onDestroy.
        registerReceiver(stopReceiver,intentFilter);
    }

    private void initBeacon() {
        beaconManager.setForegroundScanPeriod(DEFAULT_SCAN_PERIOD);
        beaconManager.setForegroundBetweenScanPeriod(DEFAULT_BETWEEN_SCAN_PERIOD);
        beaconManager.setBackgroundScanPeriod(DEFAULT_BACKGROUND_SCAN_PERIOD);
        beaconManager.setBackgroundBetweenScanPeriod(DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (beaconManager != null) {
            // Built with the same unique id and null identifiers as the region started in
            // onBeaconServiceConnect, so it names that region.
            Region region = new Region("all-region-beacon", null, null, null);
            try {
                beaconManager.stopMonitoringBeaconsInRegion(region);
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            beaconManager.removeRangeNotifier(this);
            beaconManager.unbind(this);
        }

        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
            Log.d("MyBeaconNum", "over");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service runs only when started.
        return null;
    }

    @Override
    public void onBeaconServiceConnect() {
        Helper.log("IS GO");
        Region region = new Region("all-region-beacon", null, null, null);
        // The layout matches bytes 2-3, then reads three identifiers of 16, 2 and 2 bytes and a
        // power byte; these become the getId1, getId2 and getId3 values the receivers use.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.addRangeNotifier(this);
        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        // Copied into an ArrayList because the intent extra needs one; Beacon is Parcelable.
        List<Beacon> list = new ArrayList<>();
        for (Beacon beacon : collection) {
            list.add(beacon);
        }

        Intent intent = new Intent("MO_HOT_BEACON_ACTION");
        intent.putParcelableArrayListExtra("beacon",(ArrayList<? extends Parcelable>) list);
        sendBroadcast(intent);
    }

    class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    }
}
