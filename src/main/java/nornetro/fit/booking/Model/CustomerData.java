package nornetro.fit.booking.Model;

import java.io.Serializable;

/**
 * The member's customer record at one gym. dayOff == 1 means dayOffObj holds the days off
 * (yyyy-MM-dd, both ends included).
 */
public class CustomerData implements Serializable {
    public String id;
    public String username;
    public String email;
    public String signPassword;
    public int dayOff = 0;
    public DayOffObj dayOffObj;

    public static class DayOffObj implements Serializable {
        public String dayOffStart;
        public String dayOffEnd;
    }
}
