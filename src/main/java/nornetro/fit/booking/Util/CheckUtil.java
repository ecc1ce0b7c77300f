package nornetro.fit.booking.Util;

import nornetro.fit.booking.R;

/**
 * Tells the gym beacons apart by their UUID, kept in the beacon_uuid setting.
 */
public class CheckUtil {
    private static CheckUtil instance;

    public static CheckUtil getInstance() {
        if (instance == null) {
            instance = new CheckUtil();
        }
        return instance;
    }

    public boolean checkNornetroUUID(String uuid) {
        return Helper.context.getString(R.string.beacon_uuid).equalsIgnoreCase(uuid);
    }
}
