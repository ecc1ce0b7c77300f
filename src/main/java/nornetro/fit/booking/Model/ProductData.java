package nornetro.fit.booking.Model;

import java.io.Serializable;
import java.util.List;

/**
 * A product of the gym's store. type is a lower-case MainActivity.ProductType name ("month",
 * "gclass", ...). A duration of 666 or more means no limit.
 */
public class ProductData implements Serializable {
    public String id;
    public String name;
    public String type;
    public int unitPrice;
    public int duration;
    public int durationType;
    public List<AppendProductData> appendProductData;
}
