/*
 * Serializable record of one gym's settings, read and written directly through public fields. The
 * numeric limits and feature switches start with the defaults shown here until they are set, and
 * nothing in the class checks or derives them.
 */
package nornetro.fit.booking.Model;

import java.io.Serializable;

public class GymData implements Serializable {
    public String gymId;
    public String gymCode;
    public String name;
    public String rootName;
    public String address;
    public String gymRule;
    public int reservLimit = 30;
    public int cancelLimit = 60;
    public int signLimit = 60;
    public int alarmLeftDay = 7;
    public int rssi = 60; //ถ้าระยะทั้าใกล้มากกว่า 60 ให้เช็คอินได้
    public int qrcodeEnable = 0; //enter=1, mobile=2
    public int rpEnable = 0;
    public int fcmEnable = 0;
    public int enterNo = 0;
    public int qrcodeGen1 = 0; // 0=gen2, 1=gen1
    public int countLogbook = 0; // จำนวน logbook
    public int appShop = 0;
}
