package nornetro.fit.booking.Model;

import java.io.Serializable;

/**
 * A coach or a staff member (ERP user). Passed in Intents under "COACHDATA" and "SPECIALIST_DATA",
 * and held by GymGroupWorkSheet, so it is Serializable.
 */
public class CoachData implements Serializable {
    public String id;
    public String fullName;
    public String nickName;
    public String imageFileName;
    public String profession;
    public String introduction;
}
