/*
 * Application subclass that keeps itself in a static field once created. It builds one shared
 * Volley request queue and one analytics Tracker lazily, on first use. Each request gets the given
 * tag before it is queued.
 */
package zennotec.app.com.gps.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(tag);
        mRequestQueue.add(req);
    }

    public synchronized Tracker getDefaultTracker() {
        // The tracker is created once, under the method's lock, and later calls return the same
        // one.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-TRACKMENOW");
        }
        return mTracker;
    }
}
