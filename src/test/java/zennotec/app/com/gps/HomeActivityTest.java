/*
 * Drives HomeActivity in Robolectric against the fleet server that FleetTest starts, signed in as
 * the demo user whose data holds four vehicles. The tests check the dashboard counts, the periodic
 * polling and its pause, the tracking and device tabs, and the drawer menu with the screens it
 * starts. They also cover back handling, logout, an alert push that arrives through the splash
 * screen, and the rules for parsing the live response. report() changes a vehicle on the server. A
 * test then advances the main looper past the next poll before waiting for the shown text to
 * change.
 */
package zennotec.app.com.gps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.Utils.Util;

public class HomeActivityTest extends FleetTest {
    HomeActivity home;

    /**
     * This waits for the first live response to be parsed, because every test that reads the pager
     * or the tabs needs live_datas set.
     */
    private void open() throws Exception {
        signIn("demo", "demo123");
        home = Robolectric.setupActivity(HomeActivity.class);
        waitFor(() -> home.live_datas != null);
    }

    /** Draws frames for a second, which is what moves the drawer. */
    private void settle() {
        // Twenty 50 ms steps make one second of looper time, and each step draws the whole window
        // onto an off-screen 320 by 480 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Sends one device's position to the server as a query string. Opening and closing the stream
     * is enough to deliver it, and the response body is never read.
     */
    private static void report(String query) throws Exception {
        new URL("http://app.fleetportal.example/position.php?" + query).openStream().close();
    }

    @Test
    public void dashboardShowsTheCountsAndRefreshes() throws Exception {
        open();
        assertEquals("Total vehicles: 4", text(home.pager, R.id.total));
        assertEquals("Moving: 1", text(home.pager, R.id.moving));
        assertEquals("Idle: 1", text(home.pager, R.id.idle));
        assertEquals("Stopped: 1", text(home.pager, R.id.stopped));
        assertEquals("Offline: 1", text(home.pager, R.id.offline));
        assertEquals("Online: 3", text(home.pager, R.id.online));
        // Device 4 starts offline. Reporting it with ignition on at speed 30 must move it to
        // moving, so after a poll Moving goes from 1 to 2 and Offline from 1 to 0.
        report("deviceId=4&lat=28.62&lng=77.21&speed=30&course=0&ignition=1&address=Janpath");
        // Eight seconds of looper time lets a poll scheduled in that window fire, and waitFor then
        // covers the network round trip.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> text(home.pager, R.id.moving).equals("Moving: 2"));
        assertEquals("Offline: 0", text(home.pager, R.id.offline));
    }

    @Test
    public void pollingWaitsWhilePausedAndGoesOnWhenResumed() throws Exception {
        signIn("demo", "demo123");
        // setup followed by pause leaves the activity paused before the update is reported.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup().pause();
        home = controller.get();
        waitFor(() -> home.live_datas != null);
        report("deviceId=4&lat=28.62&lng=77.21&speed=30&course=0&ignition=1&address=Janpath");
        // This gives nine seconds of looper time plus one real second for any request in flight,
        // then one idle to deliver results. Moving still at 1 shows that no poll ran while the
        // activity was paused.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertEquals("Moving: 1", text(home.pager, R.id.moving));
        // After resume, polling must start again and pick up the same report.
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> text(home.pager, R.id.moving).equals("Moving: 2"));
    }

    @Test
    public void aFailureBeforeAnyDataSaysSoAndCloses() throws Exception {
        signIn("demo", "demo123");
        // With the server stopped before the activity starts, the first live request fails while
        // no data exists yet. The popup's OK must then close the screen.
        server.stop();
        home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals("Somthing wrong, Please try again!", popup());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void trackingShowsTheTappedVehicleLiveUntilTheTabIsLeft() throws Exception {
        open();
        // Tab 1 is the tracking tab, and row 1 of its list is Van 2.
        home.pager.setCurrentItem(1);
        row(home.adapter.tab2.getView(), R.id.device_list, 1).performClick();
        TextView info = home.adapter.tab2.tracking_info;
        assertEquals(View.VISIBLE, info.getVisibility());
        // The info text begins with name, status and speed and ends with ignition. Parel Yard
        // comes from Van 2's stored address.
        assertTrue(info.getText().toString().startsWith("Van 2\nStatus: stopped\nSpeed: 0.0 km/h"));
        assertTrue(info.getText().toString().contains("Parel Yard, Mumbai"));
        // Moving Van 2 to Worli with ignition on must reach the info panel through polling alone,
        // without another tap.
        report("deviceId=2&lat=19.09&lng=72.89&speed=20&course=90&ignition=1&address=Worli");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> info.getText().toString().contains("Address: Worli"));
        assertTrue(info.getText().toString().contains("Status: moving"));
        assertTrue(info.getText().toString().endsWith("Ignition: On"));
        // Leaving the tab must hide the panel and clear the tracked device id.
        home.pager.setCurrentItem(0);
        assertEquals(View.GONE, info.getVisibility());
        assertNull(home.adapter.tab2.device_id);
    }

    @Test
    public void deviceListShowsEveryVehicleOfTheUser() throws Exception {
        open();
        home.pager.setCurrentItem(2);
        // Rows keep the server's order of device ids 1 to 4, each with its status.
        String[][] expected = {{"Truck 1", "moving"}, {"Van 2", "stopped"}, {"Car 3", "idle"}, {"Bus 4", "offline"}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(home.adapter.tab3.getView(), R.id.device_list, i);
            assertEquals(expected[i][0], text(row, R.id.name));
            assertEquals("Status: " + expected[i][1], text(row, R.id.status));
        }
        assertEquals(4, home.live_datas.size());
    }

    @Test
    public void drawerOpensEachScreenWithTheLiveList() throws Exception {
        open();
        // The menu icon opens the drawer, and settle lets it finish moving before the check.
        home.findViewById(R.id.ic_menu).performClick();
        settle();
        assertTrue(home.mDrawerLayout.isDrawerOpen(Gravity.START));
        // Row 0 is the Reports heading. Tapping it expands the list to the eight rows below, with
        // the report entries placed between Reports and Alerts.
        row(home.mDrawerLayout, R.id.menu_list, 0).performClick();
        String[] headings = {"Reports", "Daily Distance Report", "Stoppage Report", "Ignition Report",
                "Alarms Distance", "Geofence Report", "Alerts", "Playback"};
        for (int i = 0; i < headings.length; i++) {
            assertEquals(headings[i], ((TextView) row(home.mDrawerLayout, R.id.menu_list, i)).getText().toString());
        }
        // In the expanded list, positions 2, 6 and 7 are Stoppage Report, Alerts and Playback.
        // Each start must carry all four vehicles, and the stoppage entry must also carry
        // report_index 1.
        Class<?>[] screens = {ReportActivity.class, Alert_List_Activity.class, Playback_Activity.class};
        int[] positions = {2, 6, 7};
        for (int i = 0; i < screens.length; i++) {
            row(home.mDrawerLayout, R.id.menu_list, positions[i]).performClick();
            Intent intent = nextStarted(home);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(4, intent.getExtras().<Live_Data>getParcelableArrayList("data").size());
            if (i == 0) {
                assertEquals(1, intent.getIntExtra("report_index", -1));
            }
        }
        // The drawer must be closed once a screen has been started. Tapping Reports again then
        // collapses the list, which moves Alerts back up to row 1.
        settle();
        assertFalse(home.mDrawerLayout.isDrawerOpen(Gravity.START));
        row(home.mDrawerLayout, R.id.menu_list, 0).performClick();
        assertEquals("Alerts", ((TextView) row(home.mDrawerLayout, R.id.menu_list, 1)).getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenAsksToExit() throws Exception {
        open();
        home.findViewById(R.id.ic_menu).performClick();
        settle();
        assertTrue(home.mDrawerLayout.isDrawerOpen(Gravity.START));
        // Back works in this order: an open drawer closes first, a tab other than the first then
        // returns to tab 0, and only on tab 0 does back ask to exit.
        home.onBackPressed();
        settle();
        assertFalse(home.mDrawerLayout.isDrawerOpen(Gravity.START));
        home.pager.setCurrentItem(2);
        home.onBackPressed();
        assertEquals(0, home.pager.getCurrentItem());
        home.onBackPressed();
        assertEquals("Are you sure, you want to exit app?", popup());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() throws Exception {
        open();
        // Confirming logout must reset the stored session id to 0 and start login with
        // FLAG_ACTIVITY_CLEAR_TASK, which clears the task's earlier activities.
        home.findViewById(R.id.ic_exit).performClick();
        assertEquals("Are you sure, you want to logout?", popup());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Util.getSessionId(home));
        Intent intent = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void anAlertPushOpensTheAlertListOnce() throws Exception {
        signIn("demo", "demo123");
        // From 1 marks a start from an alert push. The intent the splash starts after its three
        // seconds is then used to build home.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("From", 1)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toHome = nextStarted(splash);
        home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        waitFor(() -> home.live_datas != null);
        Intent alerts = nextStarted(home);
        assertEquals(Alert_List_Activity.class.getName(), alerts.getComponent().getClassName());
        assertEquals(4, alerts.getExtras().<Live_Data>getParcelableArrayList("data").size());
        // Home must clear the stored from-alert flag once it has opened the alert list, so nine
        // more seconds of polling start nothing further.
        assertFalse(Util.getFromAlert(home));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(nextStarted(home));
    }

    @Test
    public void liveParsingRules() throws Exception {
        open();
        // Template for one device, where the two %s fill in deviceId and the ignition attribute.
        String device = "{\"id\":\"9\",\"deviceId\":\"%s\",\"name\":\"V\",\"status\":\"idle\",\"speed\":0,\"course\":\"0\","
                + "\"latitude\":1,\"longitude\":2,\"address\":\"Server Street\",\"fixTime\":\"t\",\"lastUpdate\":\"t\","
                + "\"dt_image\":\"\",\"attributes\":{\"ignition\":%s}}";
        // Ignition true maps to 1 and false to 0, and the server's address text is kept as given.
        home.parseResponse_Live("[" + String.format(device, "a", "true") + "," + String.format(device, "b", "false") + "]");
        assertEquals("Server Street", home.live_datas_temp.get(0).address);
        assertEquals(1, home.live_datas_temp.get(0).ignition);
        assertEquals(0, home.live_datas_temp.get(1).ignition);

        // With name removed from the middle device, only device a remains. Device d after it is
        // dropped too, so parsing stops at the first device that lacks a field.
        String missingName = String.format(device, "c", "true").replace("\"name\":\"V\",", "");
        home.parseResponse_Live("[" + String.format(device, "a", "true") + "," + missingName + ","
                + String.format(device, "d", "true") + "]");
        assertEquals(1, home.live_datas_temp.size());
        assertEquals("a", home.live_datas_temp.get(0).deviceId);
    }

    /** A geocoder that knows every place as one three-line address. */
    @Implements(Geocoder.class)
    public static class ThreeLineGeocoder {
        /**
         * Used only by tests that name this shadow in their Config. Every coordinate gets the same
         * three address lines.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "12 Main Road");
            address.setAddressLine(1, "Pune");
            address.setAddressLine(2, "India");
            return Arrays.asList(address);
        }
    }

    /**
     * The first vehicle's address must be the three lines joined with " ,", giving "12 Main Road
     * ,Pune ,India".
     */
    @Test
    @Config(shadows = ThreeLineGeocoder.class)
    public void aGeocodedAddressKeepsAllItsLines() throws Exception {
        open();
        assertEquals("12 Main Road ,Pune ,India", home.live_datas.get(0).address);
    }
}
