package nornetro.fit.booking.Model;

/**
 * The member's QR payload: customer, gym, time (seconds) and its hash.
 */
public class QrcodeJson {
    public String customerId;
    public String gymId;
    public long UTC;
    public String MD;
}
