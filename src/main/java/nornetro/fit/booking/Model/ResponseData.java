package nornetro.fit.booking.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of every DownloadTask call; each call fills only its own fields. err is set when the
 * server refused the request.
 */
public class ResponseData {
    public String err;
    public String appToken;
    public List<CustomerAtGym> customerAtGym;
    public List<GymGroupWorkSheet> gymGroupWorkSheet;
    public List<GymGroupWorkSheet> gymWSIn;
    public List<OrdersData> orders;
    public PointMainData pointLog;
    public int enterNo;
    public String statusKey;
    public String status;
    public List<GymGroupWorkSheet> notifyGWS;
    public List<NewsData> gymNews;
    public List<CoachData> teacher;
    public ArrayList<CoachData> ERPOP;
    public List<CoachWS> coachWS;
    public List<WSData> cWSData;
    public List<WSData> rWSData;
    public List<WSData> ws;
    public List<ProductData> products;
    public RespData resp;
}
