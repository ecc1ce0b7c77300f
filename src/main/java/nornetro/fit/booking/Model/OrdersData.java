package nornetro.fit.booking.Model;

/**
 * A bought product. The UTC times are in seconds; endUTC 0 means no end.
 */
public class OrdersData {
    public String gymOrderId;
    public String type;
    public ProductData productData;
    public long createDTUTC;
    public long startUTC;
    public long endUTC;
}
