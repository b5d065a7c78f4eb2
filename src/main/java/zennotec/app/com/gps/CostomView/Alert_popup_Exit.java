/*
 * Shows a Yes/No question. No has a null listener and only dismisses the dialog. Yes casts the
 * context to an Activity, so the dialog must be built with an Activity.
 */
package zennotec.app.com.gps.CostomView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import zennotec.app.com.gps.LoginActivity;
import zennotec.app.com.gps.Utils.Util;

/**
 * A question with Yes and No. Yes with k = 0 leaves the app; with k = 1 it logs out.
 */
public class Alert_popup_Exit extends AlertDialog {
    public Alert_popup_Exit(final Context context, String message, final int k) {
        super(context);
        setMessage(message);
        setButton(BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = (Activity) context;
                if (k == 1) {
                    // Logging out sets the stored session id to 0 and deletes Logo.png from
                    // internal storage. The login screen then starts in a fresh task.
                    Util.setSessionId(activity, 0);
                    Util.deleteinternalFile(activity, "Logo.png");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity of the current
                    // task. Back from the login screen therefore cannot return to a signed-in
                    // screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                // This runs for every k, so with k = 1 the current activity also finishes after
                // login has been started.
                activity.finish();
            }
        });
    }
}
