/*
 * Shows a report screen. onCreate reads the vehicle list from the launching intent's "data" extra
 * into liveDatas, makes the back icon finish the activity, titles the screen with the stored white
 * name, and then adds the requested report fragment.
 */
package zennotec.app.com.gps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.Fragment.Report.Stoppage_Report;
import zennotec.app.com.gps.Utils.Util;

import java.util.ArrayList;

/**
 * Hosts the report that "report_index" names; index 1 is the stoppage report.
 */
public class ReportActivity extends AppCompatActivity {
    /**
     * This is set in onCreate before the fragment transaction is committed.
     */
    public ArrayList<Live_Data> liveDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);
        liveDatas = getIntent().getExtras().getParcelableArrayList("data");
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(Util.getWhitename(this));
        // A missing extra reads as 0 through getInt. Like any index other than 1, it leaves the
        // fragment container empty.
        if (getIntent().getExtras().getInt("report_index") == 1) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new Stoppage_Report(), "Report").commit();
        }
    }
}
