/*
 * Hosts the Play_Back fragment, which replays the list of Live_Data points passed in the "data"
 * extra, under a title showing the stored whitename. The fragment is added on first creation and
 * looked up by its "PlayBack" tag after recreation, so playback refers to the attached instance.
 * On destroy the activity removes the fragment's pending handler callback and releases the wake
 * lock that screenOn takes.
 */
package zennotec.app.com.gps;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.Fragment.Play_Back;
import zennotec.app.com.gps.Utils.Util;

import java.util.ArrayList;

public class Playback_Activity extends AppCompatActivity {
    public FragmentManager FM;
    FragmentTransaction ft;
    Play_Back playback;
    InputMethodManager imm;
    ImageView ic_back;
    public ArrayList<Live_Data> liveDatas;
    protected PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_activity);
        // The intent must carry extras, because getExtras returns null otherwise and this line
        // throws. liveDatas is null if no list was put under "data".
        this.liveDatas = getIntent().getExtras().getParcelableArrayList("data");
        ic_back = (ImageView) findViewById(R.id.ic_back);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null bundle means first creation. Adding the fragment again after recreation would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManagement();
        } else {
            // Recreated: the fragment manager has already restored the playback fragment.
            playback = (Play_Back) getSupportFragmentManager().findFragmentByTag("PlayBack");
        }
        bindTitle();
    }

    public void bindTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Util.getWhitename(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the fragment's queued runnable stops it from running after the activity is
        // gone.
        if (playback.handler != null) {
            playback.handler.removeCallbacks(playback.runnable);
        }
        screenOff();
    }

    public void screenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Each call creates a new lock and keeps the screen on, dimmed, until screenOff releases
        // it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    public void screenOff() {
        try {
            // The lock is null when screenOn never ran. An exception from release, such as on a
            // lock no longer held, is swallowed.
            if (mWakeLock != null) {
                mWakeLock.release();
            }
        } catch (Exception e) {

        }
    }

    public void hidekeyboard() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void FragmentManagement() {
        FM = this.getSupportFragmentManager();
        ft = FM.beginTransaction();
        playback = new Play_Back();
        // onCreate uses this tag to find the fragment after recreation.
        ft.add(R.id.fragment_container, playback, "PlayBack");
        ft.commit();
    }
}
