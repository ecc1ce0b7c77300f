package nornetro.fit.booking.Model;

/**
 * The payment form fields of a new order, posted to the payment gateway.
 */
public class RespData {
    public String MerchantID;
    public String Version;
    public String TradeInfo;
    public String TradeSha;
    public String orderId;
}
