/*
 * Covers the splash and login screens against the fleet server. The splash waits three seconds of
 * looper time, then opens login when signed out or home when signed in, and shows a popup instead
 * when there is no network. Login checks its fields, stores the profile, sends the push
 * registration id to the server, saves the logo once storage permission is settled, and then
 * starts the splash again.
 */
package zennotec.app.com.gps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zennotec.app.com.gps.Utils.Util;

public class StartAndSignInTest extends FleetTest {

    @Test
    public void startSignedOutRegistersForPushThenOpensLogin() throws Exception {
        // With no session stored, the splash must store a push registration id beginning "gcm-".
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> Util.getRegistrationID(splash).startsWith("gcm-"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startSignedInShowsBrandingThenOpensHome() throws Exception {
        signIn("demo", "demo123");
        // The saved Logo.png and the white name stored by signIn give the splash its branding.
        Util.saveToInternalStorage(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "Logo.png");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("Demo Fleet", ((TextView) splash.findViewById(R.id.company_name)).getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void startWithoutNetworkSaysSoAndCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no connection, so the splash shows the popup and starts
        // nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("No internet connection!", popup());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));
    }

    private LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.usernameText)).setText(username);
        ((EditText) login.findViewById(R.id.passText)).setText(password);
        // Called directly with a null view, in place of a button click.
        login.onLoginClick(null);
        return login;
    }

    @Test
    public void emptyFieldsGetTheirErrors() {
        // Each empty field gets its error on its own EditText.
        LoginActivity login = login("", "x");
        assertEquals("Please enter Username", ((EditText) login.findViewById(R.id.usernameText)).getError().toString());
        login = login("demo", "");
        assertEquals("Please enter Password", ((EditText) login.findViewById(R.id.passText)).getError().toString());
    }

    @Test
    public void signInStoresProfileRegistersPushAndSavesLogo() throws Exception {
        // Storage permission is granted up front so the logo can be saved without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // This id must reach the server under "7", the demo user's id, after login succeeds.
        Util.setRegistrationID(RuntimeEnvironment.getApplication(), "gcm-42");
        LoginActivity login = login("demo", "demo123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Login Success", ShadowToast.getTextOfLatestToast());
        assertEquals("7", Util.getID(login));
        assertEquals("Demo Fleet Owner", Util.getName(login));
        assertTrue(Util.getSessionId(login) != 0);
        waitFor(() -> "gcm-42".equals(server.registrations.get("7")));
        assertNotNull(Util.readBitmap(login, "Logo.png"));
        assertEquals(SplashActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void signInGoesOnWithoutTheLogo() throws Exception {
        LoginActivity login = login("demo", "demo123");
        // Without the permission, login asks for it. The request shows up as a started activity,
        // and nextStarted removes it from the queue.
        waitFor(() -> shadowOf(login).getLastRequestedPermission() != null);
        nextStarted(login); // the permission request
        // With a logo name that cannot be loaded, storeImage must still go on to the splash.
        Util.setWhitelogo(login, "missing.png");
        login.storeImage();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // A denied answer to request code 100 must also go on to the splash.
        login.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(SplashActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = login("demo", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect Credentials", ShadowToast.getTextOfLatestToast());
        // A refused login must leave no session stored.
        assertEquals(0, Util.getSessionId(login));
    }

    @Test
    public void noServerGivesThePopup() throws Exception {
        // With the server down, login must show the general failure popup.
        server.stop();
        login("demo", "demo123");
        assertEquals("Somthing wrong, Please try again!", popup());
    }
}
