/*
 * Vehicle counts per status, kept as text, shown by Home_Tab.
 */
package zennotec.app.com.gps.Data;

public class Dashboard {
    public String idle, moving, offline, stopped, online, totalCount, unknown;
}
