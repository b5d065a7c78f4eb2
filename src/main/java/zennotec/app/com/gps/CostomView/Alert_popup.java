package zennotec.app.com.gps.CostomView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with OK. With k = 1, OK also finishes the activity that showed it.
 */
public class Alert_popup extends AlertDialog {
    public Alert_popup(final Context context, String message, final int k) {
        super(context);
        setMessage(message);
        // Not cancelable, so only OK closes the dialog, and with k = 1 the activity is always
        // finished.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (k == 1) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
