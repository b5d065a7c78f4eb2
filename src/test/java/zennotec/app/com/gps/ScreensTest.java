/*
 * Starts each screen directly with an intent built by open(). open() signs in as demo and passes
 * vehicles whose device ids are 1, 2, 3 and so on, in the order of the given names, together with
 * report_index 1. Date fields are set through their picker dialogs, and the same date-rule checks
 * run against both the report button and the play button. Expected rows and points come from the
 * server's stored data for those device ids.
 */
package zennotec.app.com.gps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import zennotec.app.com.gps.Data.Live_Data;

/** The screens that the drawer opens with the live list: alerts, stoppage report and playback. */
public class ScreensTest extends FleetTest {
    /**
     * This is computed once when the class loads, and every picked date is an offset from it.
     */
    static final LocalDate TODAY = LocalDate.now();

    private ActivityController<? extends Activity> open(Class<? extends Activity> screen, String... names) throws Exception {
        signIn("demo", "demo123");
        ArrayList<Live_Data> live = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Live_Data vehicle = new Live_Data();
            // Ids start at 1, so names[0] becomes device "1".
            vehicle.deviceId = "" + (i + 1);
            vehicle.name = names[i];
            live.add(vehicle);
        }
        // report_index 1 selects the stoppage report in ReportActivity; the other screens receive
        // it as well.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("report_index", 1)
                .putParcelableArrayListExtra("data", live);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static View decor(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static int count(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.device_list)).getAdapter().getItemCount();
    }

    /** Sets a date through its picker, as a user does. */
    private static void pick(Activity screen, int field, LocalDate date) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so March, month 3 in LocalDate, is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The field must then show the date in yyyy-MM-dd form, which is what LocalDate.toString
        // gives.
        assertEquals(date.toString(), text(decor(screen), field));
    }

    /**
     * Tomorrow as the end date is refused first. Then a start after the end is refused, using
     * today and yesterday, so each message is checked on its own.
     */
    private static void assertDateChecks(Activity screen, int button) throws Exception {
        pick(screen, R.id.end_date, TODAY.plusDays(1));
        screen.findViewById(button).performClick();
        assertEquals("To date can not be greater than Current date", popup());
        pick(screen, R.id.start_date, TODAY);
        pick(screen, R.id.end_date, TODAY.minusDays(1));
        screen.findViewById(button).performClick();
        assertEquals("From date can not be greater than To date", popup());
    }

    @Test
    public void alertsListTheLastDaysAlarmsWithVehicleNames() throws Exception {
        Activity alerts = open(Alert_List_Activity.class, "Truck 1", "Van 2", "Car 3", "Bus 4").get();
        // Two alarms come back for these vehicles, shown by vehicle name rather than device id:
        // Van 2's powerCut first, then an overspeed at 92 km/h.
        View first = row(decor(alerts), R.id.device_list, 0);
        assertEquals("Van 2", text(first, R.id.name));
        assertEquals("powerCut", text(first, R.id.alarm));
        assertEquals("overspeed", text(row(decor(alerts), R.id.device_list, 1), R.id.alarm));
        assertEquals("Speed: 92.0 km/h", text(row(decor(alerts), R.id.device_list, 1), R.id.speed));
        assertEquals(2, count(alerts));
        assertEquals(View.GONE, alerts.findViewById(R.id.error).getVisibility());
        alerts.findViewById(R.id.ic_back).performClick();
        assertTrue(alerts.isFinishing());
    }

    @Test
    public void alertsSayWhenThereAreNoneOrNoServer() throws Exception {
        signIn("guest", "guest123");
        // Guest has no alerts. With an empty vehicle list the screen still starts, and the error
        // view must appear in place of rows.
        Activity alerts = Robolectric.buildActivity(Alert_List_Activity.class, new Intent()
                .putParcelableArrayListExtra("data", new ArrayList<Live_Data>())).setup().get();
        waitFor(() -> alerts.findViewById(R.id.error).getVisibility() == View.VISIBLE);

        // With the server stopped the request fails, and the popup's OK must finish the screen.
        server.stop();
        Activity offline = open(Alert_List_Activity.class).get();
        assertEquals("Unable to connect server, please try again leter!", popup());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void stoppageReportListsEachStopOfTheChosenVehicle() throws Exception {
        Activity report = open(ReportActivity.class, "Truck 1", "Van 2", "Car 3", "Bus 4").get();
        // The first vehicle is selected once the screen has loaded; only the start date is then
        // moved back one day.
        waitFor(() -> text(decor(report), R.id.device_name).equals("Truck 1"));
        pick(report, R.id.start_date, TODAY.minusDays(1));
        report.findViewById(R.id.get_report).performClick();
        View stop = row(decor(report), R.id.device_list, 0);
        assertEquals("Duration: 00:20", text(stop, R.id.duration));
        assertEquals("Aundh Depot, Pune", text(stop, R.id.address));
        assertEquals(1, count(report));

        // Nine to eight days ago holds no stops, so the list must be hidden and the error view
        // shown.
        pick(report, R.id.start_date, TODAY.minusDays(9));
        pick(report, R.id.end_date, TODAY.minusDays(8));
        report.findViewById(R.id.get_report).performClick();
        waitFor(() -> report.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, report.findViewById(R.id.device_list).getVisibility());
    }

    @Test
    public void stoppageReportChecksItsChoices() throws Exception {
        Activity report = open(ReportActivity.class, "Truck 1").get();
        assertDateChecks(report, R.id.get_report);
        // With no vehicles passed, nothing is selected, so the button must ask for a vehicle.
        Activity noVehicle = open(ReportActivity.class).get();
        noVehicle.findViewById(R.id.get_report).performClick();
        assertEquals("Please select vehicle", popup());
    }

    @Test
    public void playbackReplaysTheRouteToItsLastPointThenStopsWhenLeft() throws Exception {
        ActivityController<? extends Activity> controller = open(Playback_Activity.class, "Truck 1", "Van 2");
        Activity playback = controller.get();
        assertDateChecks(playback, R.id.play);
        // Yesterday to today holds six points for the first vehicle.
        pick(playback, R.id.end_date, TODAY);
        pick(playback, R.id.start_date, TODAY.minusDays(1));
        playback.findViewById(R.id.play).performClick();
        // point_info starts with the point number over the total. Reaching 1 of 6 means playback
        // has begun, and a wake lock must be held while it plays.
        waitFor(() -> text(decor(playback), R.id.point_info).startsWith("1 / 6\n"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Five seconds of looper time plays through to the last point, after which the wake lock
        // must be released.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(decor(playback), R.id.point_info).startsWith("6 / 6\n"));
        assertTrue(text(decor(playback), R.id.point_info).endsWith("Speed: 45.0 km/h\nPosition: 18.56, 73.9\nAddress: Balewadi, Pune"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Playing again restarts from point 1. At point 2 the screen is torn down, and five more
        // seconds must neither advance it nor leave the lock held.
        playback.findViewById(R.id.play).performClick();
        TextView info = (TextView) playback.findViewById(R.id.point_info);
        waitFor(() -> info.getText().toString().startsWith("2 / 6\n"));
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(info.getText().toString().startsWith("2 / 6\n"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void playbackRecreatedKeepsOneScreen() throws Exception {
        // recreate builds the activity again. The container must hold one child, not one from each
        // creation.
        ActivityController<? extends Activity> controller = open(Playback_Activity.class, "Truck 1").recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void playbackWithoutPointsSaysSo() throws Exception {
        // A date range without points must show the error view.
        Activity playback = open(Playback_Activity.class, "Truck 1").get();
        pick(playback, R.id.start_date, TODAY.minusDays(9));
        pick(playback, R.id.end_date, TODAY.minusDays(8));
        playback.findViewById(R.id.play).performClick();
        waitFor(() -> playback.findViewById(R.id.error).getVisibility() == View.VISIBLE);
    }
}
