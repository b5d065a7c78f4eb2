/*
 * Shows the HomeActivity dashboard counts as labelled lines of text. The activity may call setData
 * at any time. It does nothing until both the views exist and the dashboard is loaded.
 * onCreateView calls it once, so a dashboard that arrived earlier appears when the view is built.
 */
package zennotec.app.com.gps.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zennotec.app.com.gps.Data.Dashboard;
import zennotec.app.com.gps.HomeActivity;
import zennotec.app.com.gps.R;

/**
 * The dashboard: the status counts of the user's vehicles.
 */
public class Home_Tab extends Fragment {
    TextView total, moving, idle, stopped, offline, online, unknown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_tab, container, false);
        total = (TextView) v.findViewById(R.id.total);
        moving = (TextView) v.findViewById(R.id.moving);
        idle = (TextView) v.findViewById(R.id.idle);
        stopped = (TextView) v.findViewById(R.id.stopped);
        offline = (TextView) v.findViewById(R.id.offline);
        online = (TextView) v.findViewById(R.id.online);
        unknown = (TextView) v.findViewById(R.id.unknown);
        setData();
        return v;
    }

    public void setData() {
        // total stands in for all seven views, since they are all found together in onCreateView.
        // A null total means the view has not been built yet.
        if (total == null || ((HomeActivity) getActivity()).dashboard == null) {
            return;
        }
        Dashboard dashboard = ((HomeActivity) getActivity()).dashboard;
        // The counts are strings used as given, so a null count prints as "null".
        total.setText("Total vehicles: " + dashboard.totalCount);
        moving.setText("Moving: " + dashboard.moving);
        idle.setText("Idle: " + dashboard.idle);
        stopped.setText("Stopped: " + dashboard.stopped);
        offline.setText("Offline: " + dashboard.offline);
        online.setText("Online: " + dashboard.online);
        unknown.setText("Unknown: " + dashboard.unknown);
    }
}
