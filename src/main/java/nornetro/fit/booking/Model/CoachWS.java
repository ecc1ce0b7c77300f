package nornetro.fit.booking.Model;

/**
 * One of the member's coach sessions. state is "open" until the session is signed.
 */
public class CoachWS {
    public String id;
    public String title;
    public String note;
    public CoachData coachData;
    public int color = 0;
    public String scheduleDate; //yyyy-MM-dd
    public String scheduleAt; //HH:mm
    public int duration; //minutes
    public String state;
}
