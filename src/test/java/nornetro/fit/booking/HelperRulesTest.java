package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Util.Helper;

/** The time, day, stored-gym, news and booking-limit rules the booking, history, routing and news jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    private static final long MIN = 60_000L;

    @Before
    public void setUp() throws Exception {
        AppRun.resetStatics();
    }

    /** "yyyy-MM-dd HH:mm" of now plus minutes, as the adapters build it from scheduleDate and scheduleAt. */
    private static String at(long minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * MIN));
    }

    @Test
    public void classWindows() {
        // Cancel / book (booking lists, booking history): only while the start is more than the limit away.
        assertTrue(Helper.isCanCancel(at(90), 60 * MIN));
        assertFalse(Helper.isCanCancel(at(30), 60 * MIN));
        assertFalse(Helper.isCanCancel(at(-30), 0));
        assertFalse(Helper.isCanCancel("not a date", 0));
        // Booking history labels: "in class" from start to end, "finished" after the end.
        assertFalse(Helper.isCanCheckIn(at(10), 0, 60 * MIN));
        assertTrue(Helper.isCanCheckIn(at(-10), 0, 60 * MIN));
        assertFalse(Helper.isCanCheckIn(at(-70), 0, 60 * MIN));
        assertFalse(Helper.isTimeOut(at(-10), 60 * MIN));
        assertTrue(Helper.isTimeOut(at(-70), 60 * MIN));
        // QR check-in opens offset before the start and stays open; the message names the opening time.
        String start = at(120);
        assertFalse(Helper.isUserCanCheck(start, 59 * MIN));
        assertEquals(at(61), Helper.getTimeOut(start, 59 * MIN));
        assertTrue(Helper.isUserCanCheck(at(30), 59 * MIN));
        assertTrue(Helper.isUserCanCheck(at(-300), 59 * MIN));
        // A coach session is signed while it runs.
        assertFalse(Helper.isCoachCanCheck(at(10), 60 * MIN));
        assertTrue(Helper.isCoachCanCheck(at(-10), 60 * MIN));
        assertFalse(Helper.isCoachCanCheck(at(-70), 60 * MIN));
    }

    @Test
    public void dayRules() {
        // Day off / expiry window: both ends belong to it.
        assertTrue(Helper.checkDayOff("2024-05-10", "2024-05-10", "2024-05-12"));
        assertTrue(Helper.checkDayOff("2024-05-10", "2024-05-12", "2024-05-12"));
        assertFalse(Helper.checkDayOff("2024-05-10", "2024-05-09", "2024-05-12"));
        assertFalse(Helper.checkDayOff("2024-05-10", "2024-05-13", "2024-05-12"));
        // Days from today to the last class date (whole days, also over a month end and a DST change).
        assertEquals(9, Helper.dayDiff("2024-03-25", "2024-04-03", "yyyy-MM-dd"));
        assertEquals(-1, Helper.dayDiff("2024-03-01", "2024-02-29", "yyyy-MM-dd"));
        assertEquals(0, Helper.dayDiff("2024-03-01", "", "yyyy-MM-dd"));
    }

    @Test
    public void storedGymAndNews() {
        Gson g = new Gson();
        CustomerAtGym stored = g.fromJson("{\"gymData\":{\"gymId\":\"gym002\",\"name\":\"old\"}}", CustomerAtGym.class);
        NorneTroApplication.setSelectGym(stored);
        CustomerAtGym a = g.fromJson("{\"gymData\":{\"gymId\":\"gym001\"}}", CustomerAtGym.class);
        CustomerAtGym b = g.fromJson("{\"gymData\":{\"gymId\":\"gym002\",\"name\":\"Riverside\"}}", CustomerAtGym.class);
        List<CustomerAtGym> list = Arrays.asList(a, b);
        // The stored gym still listed: its fresh entry is the selected gym, also after a restart.
        assertTrue(Helper.checkSelectGym(list));
        assertSame(b, NorneTroApplication.getSelectGym());
        assertEquals("Riverside", Helper.getSelectGymData().gymData.name);
        // Not listed any more: the venue picker follows.
        assertFalse(Helper.checkSelectGym(Arrays.asList(a)));

        // News: new or changed is reported once; unchanged is not.
        assertFalse(Helper.checkNewsMD5("[{\"title\":\"A\"}]"));
        assertTrue(Helper.checkNewsMD5("[{\"title\":\"A\"}]"));
        assertFalse(Helper.checkNewsMD5("[{\"title\":\"B\"}]"));
        assertTrue(Helper.checkNewsMD5("[{\"title\":\"B\"}]"));
    }

    @Test
    public void overBookingLimit() {
        NorneTroApplication.bookingClass = 3;
        NorneTroApplication.setOverBookingClassType(3);
        assertTrue(NorneTroApplication.isOverBookingClass);
        NorneTroApplication.setOverBookingClassType(4);
        assertFalse(NorneTroApplication.isOverBookingClass);
        // 0 (what MainActivity passes) means no limit.
        NorneTroApplication.setOverBookingClassType(0);
        assertFalse(NorneTroApplication.isOverBookingClass);
    }
}
