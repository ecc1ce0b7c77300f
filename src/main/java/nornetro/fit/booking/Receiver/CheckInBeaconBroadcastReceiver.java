/*
 * Reads the same beacon broadcasts as BeaconBroadcastReceiver, but for check-in it reports near or
 * not near on every broadcast instead of throttling. The list is sorted by distance and the first
 * beacon whose UUID passes CheckUtil is chosen. upLoadData then forwards the result straight to
 * the listener, and drops it if no listener is set.
 */
package nornetro.fit.booking.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nornetro.fit.booking.Util.CheckUtil;

import org.altbeacon.beacon.Beacon;

/**
 * Every broadcast with at least one beacon produces exactly one callback, telling the listener
 * whether the nearest gym beacon counts as near.
 */
public class CheckInBeaconBroadcastReceiver extends BroadcastReceiver {
    private static long keepTime = 0;
    private OnBeaconReceiverActionListener onBeaconReceiverActionListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("MO_HOT_BEACON_ACTION".equals(intent.getAction())) {
            List<Beacon> list = intent.getParcelableArrayListExtra("beacon");

            if (list.size() > 1) {
                // Nearest first, so only the closest gym beacon decides the result.
                Collections.sort(list, new Comparator<Beacon>() {
                    @Override
                    public int compare(Beacon beacon, Beacon t1) {
                        return Double.compare(beacon.getDistance(), t1.getDistance());
                    }
                });
            }

            if (list.size() > 0) {
                // The nearest beacon is the fallback when no UUID matches, which leads to the
                // non-gym branch below.
                Beacon beacon = list.get(0);
                for (Beacon b : list) {
                    if (CheckUtil.getInstance().checkNornetroUUID(String.valueOf(b.getId1()))) {
                        beacon = b;
                        break;
                    }
                }

                String uuid = String.valueOf(beacon.getId1());
                String major = String.valueOf(beacon.getId2());
                String minor = String.valueOf(beacon.getId3());

                boolean isNornetroPlate = CheckUtil.getInstance().checkNornetroUUID(uuid);
                if (isNornetroPlate) {
                    // Either test suffices: a beacon estimated at 3.5 m with RSSI -65 still counts
                    // as near because 65 <= 70, and one at 1.8 m counts as near whatever its
                    // signal.
                    if (beacon.getDistance() <= 2d || Math.abs(beacon.getRssi()) <= 70) {
                        upLoadData(true, major, minor);
                    } else {
                        upLoadData(false, major, minor);
                    }
                } else {
                    // With no gym beacon in range, the nearest one still reports its major and
                    // minor, with isNear false.
                    upLoadData(false, major, minor);
                }
            }
        }
    }

    /**
     * Called once per broadcast that holds a beacon; there is no time window here, so the listener
     * sees the result of every scan cycle.
     */
    private void upLoadData(boolean isNear, String major, String minor) {
        if (onBeaconReceiverActionListener != null) {
            onBeaconReceiverActionListener.upLoadByNear(isNear, major, minor);
        }
    }

    public void setOnBeaconReceiverActionListener(OnBeaconReceiverActionListener onBeaconReceiverActionListener) {
        this.onBeaconReceiverActionListener = onBeaconReceiverActionListener;
    }

    public interface OnBeaconReceiverActionListener {
        void upLoadByNear(boolean isNear, String major, String minor);
    }
}
