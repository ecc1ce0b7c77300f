package nornetro.fit.booking.Model;

import java.io.Serializable;

/**
 * The member as a customer of one gym: the customer record and the gym it belongs to.
 */
public class CustomerAtGym implements Serializable {
    public CustomerData customerData;
    public GymData gymData;
}
