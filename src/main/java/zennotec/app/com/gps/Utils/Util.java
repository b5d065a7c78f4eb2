/*
 * Static helpers used across the app: a connectivity check, a tagged console logger, getters and
 * setters for session and user values kept in the private "TrackMeNow" SharedPreferences file, a
 * Volley timeout setter, an analytics event sender, and bitmap read, write and delete on
 * app-internal storage. Each preference getter reads one key and returns a default when the key
 * was never written: 0 for the session id, false for FromAlert, and an empty string for the rest.
 * Each setter writes one key and commits synchronously, so a getter called right afterwards sees
 * the new value.
 */
package zennotec.app.com.gps.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import zennotec.app.com.gps.CostomView.Alert_popup;
import zennotec.app.com.gps.app.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Util {
    /**
     * Returns true only when there is an active network and it reports being connected.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that case into false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Writes to standard output with a fixed prefix, so app lines can be filtered out of the log.
     */
    public static void Print(String msg) {
        System.out.println("@@@TrackMeNow" + " : " + msg);
    }


    public static boolean getFromAlert(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getBoolean("FromAlert", false);
    }

    public static void setFromAlert(Context v, boolean status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putBoolean("FromAlert", status);
        // commit writes to disk before it returns, unlike apply, so the value is stored before the
        // caller continues.
        lock_editor.commit();
    }

    /**
     * A 0 result means no session id has been saved; callers that build request headers send it as
     * "0".
     */
    public static int getSessionId(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getInt("sessionId", 0);
    }

    public static void setSessionId(Context v, int status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putInt("sessionId", status);
        lock_editor.commit();
    }

    public static String getEmail(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getString("email", "");
    }

    public static void setEmail(Context v, String status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putString("email", status);
        lock_editor.commit();
    }

    public static String getName(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getString("name", "");
    }

    public static void setName(Context v, String status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putString("name", status);
        lock_editor.commit();
    }

    /**
     * Returns the stored user id text, or an empty string if none was saved.
     */
    public static String getID(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getString("id", "");
    }

    public static void setID(Context v, String status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putString("id", status);
        lock_editor.commit();
    }

    public static String getRegistrationID(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getString("registration_id", "");
    }

    public static void setRegistrationID(Context v, String status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putString("registration_id", status);
        lock_editor.commit();
    }

    /**
     * k is passed straight to Alert_popup as its third argument.
     */
    public static void showInternet(Context context, int k) {
        new Alert_popup(context, "No internet connection!", k).show();
    }


    public static void setTimeOut(StringRequest strReq) {
        // The timeout is in milliseconds, so 45000 is 45 seconds for the first attempt.
        int socketTimeout = 45000;// 45 seconds
        // Keeps Volley's default retry count and backoff multiplier, so each retry waits longer
        // than the one before.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
    }
    public static void GA_Tracking(String Category,String Action,String Label) {

        // Uses the single tracker held by AppController, so every event goes to the same analytics
        // property.
        Tracker easyTracker = AppController.getInstance().getDefaultTracker();
        easyTracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category)
                .setAction(Action)
                .setLabel(Label)
                .build());

    }


    /**
     * The white-label name, logo and URL are stored like the other values, each under its own key
     * with an empty-string default.
     */
    public static String getWhitename(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getString("whitename", "");
    }

    public static void setWhitename(Context v, String status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putString("whitename", status);
        lock_editor.commit();
    }

    public static String getWhitelogo(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getString("whitelogo", "");
    }

    public static void setWhitelogo(Context v, String status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putString("whitelogo", status);
        lock_editor.commit();
    }

    public static String getWhiteurl(Context v) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        return pref.getString("whiteurl", "");
    }

    public static void setWhiteurl(Context v, String status) {
        SharedPreferences pref = v.getSharedPreferences("TrackMeNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor lock_editor = pref.edit();
        lock_editor.putString("whiteurl", status);
        lock_editor.commit();
    }


    public static Bitmap readBitmap(Context c, String name) throws Exception {

        // openFileInput throws FileNotFoundException when the file does not exist, and that
        // exception goes to the caller.
        FileInputStream fis = c.openFileInput(name);
        // decodeStream returns null when the data cannot be decoded, so the caller may get null
        // without any exception.
        Bitmap b = BitmapFactory.decodeStream(fis);
        fis.close();
        return b;

    }

    //method to save bitmap
    public static String saveToInternalStorage(Context c, Bitmap bitmapImage, String name) {

        // Kept outside the try so that the stream variable can be seen in the catch block.
        FileOutputStream out = null;

        try {
            out = c.openFileOutput(name, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The name is returned even when the write failed, because the exception is caught and
        // only its stack trace is printed.
        return name;
    }


    //delete particular file
    public static void deleteinternalFile(Context c, String name) {

        // deleteFile returns whether a file was removed, and that result is discarded here.
        c.deleteFile(name);
    }

}
