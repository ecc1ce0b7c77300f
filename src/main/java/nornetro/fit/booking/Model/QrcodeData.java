package nornetro.fit.booking.Model;

/**
 * The check-in QR payload of a booked class.
 */
public class QrcodeData {
    public String id;
    public String classId;
    public String countType;
    public String gymId;
}
