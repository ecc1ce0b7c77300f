package nornetro.fit.booking.Model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so everything it holds must serialize too. A coachData or productIds list that
 * does not implement Serializable makes writing the whole object fail.
 */
public class GymGroupWorkSheet implements Serializable {
    public String id;
    public String title;
    public String subTitle;
    public String coachId;
    public int color = 0;
    public String gymId;
    public String createBy;
    public String rootGym;
    public String scheduleAt; //start time
    public String scheduleDate; //date
    public long createDTUTC;
    public long ttl;
    public String state; //play, stop, cancel
    public int rOk; //ค่าผิดหวังแต่ละครั้งถ้าไม่แจ้งยกเลิก
    public int rEd; //ค่าผิดหวังแต่ละครั้งถ้าลงแล้วแต่ไม่มาเรียน
    public int duration; //ระยะเวลาที่ลง minutes
    public String note;
    public CoachData coachData;
    public int cusLimit = 0; //limit นักเรียนที่ลงได่ 0=no limit
    public int rCustNow = 0; //นักเรียนที่ลงไปแล้ว
    public String reserve; //ข้อมูลสำรอง
    public int lock = 0; //0=open ,1=lock
    public float countNumber; //จำนวนที่เบิก
    public String countType;
    public int rCf = 0; //ลบจำนวนเท่าไหร่ เมื่อเช็คอิน
    public List<String> productIds;
    public int purchaseCount; //ต้องลงเรียนก่อนหรือยัง
}
