package nornetro.fit.booking.Model;

/**
 * The member's balances: group classes, points, ee points and tk points.
 */
public class PointMainData {
    public PointLog classLog;
    public PointLog pointLog;
    public PointLog eeLog;
    public PointLog tkLog;

    public static class PointLog {
        public float pBalance;
    }
}
