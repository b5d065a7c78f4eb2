package zennotec.app.com.gps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import fleet.FleetServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import zennotec.app.com.gps.CostomView.Alert_popup;
import zennotec.app.com.gps.CostomView.Alert_popup_Exit;
import zennotec.app.com.gps.Utils.Util;

/** Runs each test against a fresh stand-in server on this machine (stubs/hosts names it). */
@RunWith(RobolectricTestRunner.class)
public abstract class FleetTest {
    protected FleetServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server on ports 80 and 443, so no state carries over between tests.
        server = new FleetServer(Paths.get("stubs/fleet-data.txt")).start(80, 443, Paths.get("target/stub.jks"), "changeit");
    }

    @After
    public void stopServer() {
        // Stopping after every test frees the ports for the next test's server.
        server.stop();
    }

    /** Lets time pass, on the clock of the app's loopers too, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s. The looper idle runs work posted to the main
        // thread, and the real sleep gives background threads time to finish.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** Stores a session of the stand-in server's user the way the login screen does. */
    protected void signIn(String username, String password) throws Exception {
        // The login reply is a JSON array whose first element is the user.
        JSONObject user = new JSONArray(server.login(username, password)).getJSONObject(0);
        Util.setSessionId(RuntimeEnvironment.getApplication(), user.getInt("sessionId"));
        Util.setID(RuntimeEnvironment.getApplication(), user.getString("id"));
        Util.setWhitename(RuntimeEnvironment.getApplication(), user.getString("whitename"));
    }

    /** The message of the app's latest popup, once one shows. */
    protected static String popup() throws InterruptedException {
        // Waits only for the app's own popup classes, so date pickers and other dialogs are not
        // mistaken for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof Alert_popup
                || ShadowAlertDialog.getLatestAlertDialog() instanceof Alert_popup_Exit);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps a button of the latest popup. */
    protected static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs whatever the click posted to the main thread before the caller checks the result.
        shadowOf(getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A row of a list, once the list has laid it out. */
    protected static View row(View root, int listId, int position) throws Exception {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // Only rows near the visible area are bound, so the list scrolls before the row is looked
        // up.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
