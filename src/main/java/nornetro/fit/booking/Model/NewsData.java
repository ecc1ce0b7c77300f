package nornetro.fit.booking.Model;

/**
 * One news item of a gym. modifyDTUTC is in seconds.
 */
public class NewsData {
    public String title;
    public String type;
    public String text;
    public String imgUrl;
    public long modifyDTUTC;
}
