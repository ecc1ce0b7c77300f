package nornetro.fit.booking.Model;

import java.io.Serializable;

/**
 * An add-on that comes with a product; the store lists its name under the gift header.
 */
public class AppendProductData implements Serializable {
    public String name;
}
