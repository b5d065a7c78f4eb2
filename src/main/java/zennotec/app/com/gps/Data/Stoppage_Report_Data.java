/*
 * One stop: times, duration, place text; nearby preferred when non-empty.
 */
package zennotec.app.com.gps.Data;

public class Stoppage_Report_Data {
    public String duration, address, from, lat, id, lng, to, nearby;
}
