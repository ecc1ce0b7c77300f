package nornetro.fit.booking.Model;

/**
 * The JSON body of a push notification, e.g. {"type":"news","gymId":"..."}.
 */
public class FcmData {
    public String type;
    public String gymId;
}
