/*
 * Handles the beacon lists that BeaconService broadcasts under MO_HOT_BEACON_ACTION and decides
 * whether the nearest gym beacon is close enough to register. Beacons are sorted by distance and
 * the first one whose UUID passes CheckUtil is taken. Its signal strength is checked against
 * Helper.getRssi(), and upLoadData then throttles reports so that at most one report in any two
 * seconds carries true.
 */
package nornetro.fit.booking.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nornetro.fit.booking.Util.CheckUtil;
import nornetro.fit.booking.Util.Helper;

import org.altbeacon.beacon.Beacon;

public class BeaconBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so the two-second window is shared by every instance of this receiver; it holds the
     * epoch millis at which the window ends.
     */
    private static long keepTime = 0;
    private static boolean isUploadData = false;
    private OnBeaconReceiverActionListener onBeaconReceiverActionListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("MO_HOT_BEACON_ACTION".equals(intent.getAction())) {
            List<Beacon> list = intent.getParcelableArrayListExtra("beacon");

            if (list.size() > 1) {
                // Sorted by estimated distance, nearest first, so the first gym beacon is the closest one.
                Collections.sort(list, new Comparator<Beacon>() {
                    @Override
                    public int compare(Beacon beacon, Beacon t1) {
                        return Double.compare(beacon.getDistance(), t1.getDistance());
                    }
                });
            }

            if (list.size() > 0) {
                Beacon beacon = list.get(0);
                // If no beacon matches, the nearest beacon stays selected, fails the UUID check
                // below, and nothing is reported.
                for (Beacon b : list) {
                    if (CheckUtil.getInstance().checkNornetroUUID(String.valueOf(b.getId1()))) {
                        beacon = b;
                        break;
                    }
                }

                String uuid = String.valueOf(beacon.getId1());
                // Signal strength is compared by magnitude: an RSSI of -55 against a limit of 60
                // gives 55 <= 60 and passes, while -72 fails.
                if (CheckUtil.getInstance().checkNornetroUUID(uuid) && Math.abs(beacon.getRssi()) <= Helper.getRssi()) {
                    if (!isUploadData) {
                        String major = String.valueOf(beacon.getId2());
                        String minor = String.valueOf(beacon.getId3());
                        upLoadData(uuid, major, minor);
                    }
                }
            }
        }
    }

    private void upLoadData(String uuid, String major, String minor) {
        long timeInMilliseconds = System.currentTimeMillis();
        // Example: a report at 10000 ms gives true and moves keepTime to 12000; one at 11500 gives
        // false without moving it; one at 12001 gives true again.
        if (keepTime < timeInMilliseconds) {
            keepTime = timeInMilliseconds + 2000L;
            if (onBeaconReceiverActionListener != null) {
                onBeaconReceiverActionListener.upLoaded(true, major, minor);
            }
        } else {
            if (onBeaconReceiverActionListener != null) {
                onBeaconReceiverActionListener.upLoaded(false, major, minor);
            }
        }
    }

    public void setOnBeaconReceiverActionListener(OnBeaconReceiverActionListener onBeaconReceiverActionListener) {
        this.onBeaconReceiverActionListener = onBeaconReceiverActionListener;
    }

    public interface OnBeaconReceiverActionListener {
        void upLoaded(boolean isRegister, String major, String minor);
    }
}
