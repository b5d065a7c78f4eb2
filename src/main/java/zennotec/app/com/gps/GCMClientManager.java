/*
 * Obtains a push registration id for the given activity. A non-empty id already stored through
 * Util goes straight to the handler. Otherwise GoogleCloudMessaging registration with the project
 * number runs on an AsyncTask background thread, and the result comes back on the main thread in
 * onPostExecute. There a non-null id goes to onSuccess as a new registration, and a null one goes
 * to onFailure with the exception text captured in the background step.
 */
package zennotec.app.com.gps;

import android.app.Activity;
import android.os.AsyncTask;

import zennotec.app.com.gps.Utils.Util;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMClientManager {
    private final Activity activity;
    private final String projectNumber;

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    /**
     * Hands the stored registration id to the handler, or registers with GCM in the background
     * when there is none yet.
     */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        String registrationId = Util.getRegistrationID(activity);
        // A stored id is reported with isNewRegistration false, and no background work starts.
        if (registrationId.length() > 0) {
            handler.onSuccess(registrationId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            // This is written on the background thread and read in onPostExecute, which AsyncTask
            // runs only after doInBackground returns, so any failure text is set before it is
            // read.
            String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                } catch (Exception e) {
                    error = e.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String id) {
                if (id != null) {
                    handler.onSuccess(id, true);
                } else {
                    handler.onFailure(error);
                }
            }
        }.execute();
    }

    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Util.Print("GCM registration failed " + ex);
        }
    }
}
