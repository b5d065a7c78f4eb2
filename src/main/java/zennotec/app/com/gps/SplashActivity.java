/*
 * Shows a splash for three seconds, then routes the user. Without network it shows the no-internet
 * notice; with no stored session (id 0) it opens LoginActivity; otherwise it opens HomeActivity.
 * At start it also asks GCMClientManager for a push registration id and stores it for
 * LoginActivity's registration request. A signed-in user sees the stored whitename and the saved
 * logo.
 */
package zennotec.app.com.gps;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import zennotec.app.com.gps.Utils.Util;

public class SplashActivity extends AppCompatActivity {
    TextView company_name;
    ImageView splash;
    int From;
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    Next_Activity_Call next_activity_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GCMClientManager pushClientManager = new GCMClientManager(this, PROJECT_NUMBER);
        // Registration is asynchronous, so the id may arrive after the timer fires. It is stored
        // only on success.
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                Util.setRegistrationID(SplashActivity.this, registrationId);
                Util.Print("Registration id " + registrationId);
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });
        setContentView(R.layout.splash_screen);
        company_name = (TextView) findViewById(R.id.company_name);
        splash = (ImageView) findViewById(R.id.splash);
        // A session id of 0 means signed out. LoginActivity writes 0 when a login reply cannot be
        // parsed.
        if (Util.getSessionId(this) != 0) {
            company_name.setText(Util.getWhitename(this));
            try {
                // Logo.png is the file LoginActivity's storeImage writes. If it cannot be read,
                // the layout's own image stays.
                splash.setImageBitmap(Util.readBitmap(this,"Logo.png"));
            } catch (Exception e) {
            }
        } else {
            company_name.setText("");
        }
        try {
            // getExtras is null when the activity is started without extras, as in
            // LoginActivity.openSplash. The exception is swallowed and From stays 0.
            From = getIntent().getExtras().getInt("From");
            Util.Print("From " + From);
        } catch (Exception e) {

        }
        // 3000 ms in total with ticks every 500 ms. onTick does nothing, so only onFinish matters.
        next_activity_call = new Next_Activity_Call(3000, 500);
        next_activity_call.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from starting another activity after this one is destroyed.
        next_activity_call.cancel();
    }

    @Override
    public void onBackPressed() {

    }

    class Next_Activity_Call extends CountDownTimer {
        public Next_Activity_Call(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (Util.isNetworkAvailable(SplashActivity.this)) {
                if (Util.getSessionId(SplashActivity.this) == 0) {
                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    // A "From" extra of 1 sets the alert flag before HomeActivity opens.
                    if (From == 1) {
                        Util.setFromAlert(SplashActivity.this, true);
                    }
                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    // If HomeActivity is already in the task, the activities above it are cleared
                    // and the existing instance receives this intent instead of a new one being
                    // made.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                }
            } else {
                // No navigation happens on this path, and the timer is not restarted.
                Util.showInternet(SplashActivity.this, 1);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
}
