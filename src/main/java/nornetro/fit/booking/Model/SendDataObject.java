package nornetro.fit.booking.Model;

/**
 * The request body of every DownloadTask call; each call sets only the fields it needs.
 */
public class SendDataObject {
    public String account;
    public String password;
    public String appToken;
    public String customerId;
    public String gymId;
    public int inDays;
    public String groupClassId;
    public int numP;
    public String statusKey;
    public long ttl;
    public String fcmToken;
    public String deviceType;
    public String type;
    public String worksheetId;
    public String signPassword;
    public String signHex;
    public String productId;
    public String coachIds;
    public String opUserId;
    public String startDate;
    public String orderId;
}
