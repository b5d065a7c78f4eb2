/*
 * One alert record; MyRecyclerView_Alert_Adapter shows speed in km/h.
 */
package zennotec.app.com.gps.Data;

public class Alert_Data {
    public String alarm, id, deviceTime, deviceId, device_name;
    public double speed;
}
