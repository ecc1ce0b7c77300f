package nornetro.fit.booking.Model;

/**
 * One worksheet history row, of a group class (isGCCheck) or of a personal class.
 */
public class WSData {
    public String title;
    public String scheduleDate;
    public String scheduleAt;
    public float countNumber;
    public String countType;
    public int registered = 0;
    public String state;
    public boolean isGCCheck = false;
}
