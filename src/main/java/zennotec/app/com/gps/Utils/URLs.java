/*
 * Server endpoint addresses, each built on one base URL. Entries ending in "?" expect query
 * parameters appended directly, as the stoppage report does with FromDate, ToDate and DID.
 */
package zennotec.app.com.gps.Utils;

public class URLs {

    public static final String BaseUrl = "http://app.fleetportal.example/";

    public static final String alert_list = BaseUrl+"reportAlarms.php?";
    public static final String login = BaseUrl+"login.php?";
    public static final String device_list = BaseUrl+"device.php";
    public static final String live = BaseUrl+"live.php";
    public static final String playback = BaseUrl+"playback.php?";
    public static final String report_performance = BaseUrl+"reportPerformance.php?";
    public static final String report_geofence = BaseUrl+"reportGeofence.php?";
    public static final String report_ignition = BaseUrl+"reportIgnition.php?";
    public static final String report_daily_by_device = BaseUrl+"reportDailyDistance.php?";
    public static final String report_stoppage = BaseUrl+"reportStoppage.php?";

    public static final String device_status = BaseUrl+"deviceStatus.php";


    /**
     * Ends in "regId=", so the caller appends the registration id string as the value of that
     * parameter.
     */
    public static final String gcm_register = BaseUrl+"gcmRegister.php?regId=";


}
