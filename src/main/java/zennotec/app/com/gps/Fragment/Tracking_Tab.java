/*
 * Reuses Device_List_Tab's list with its own layout and adds a details panel for one chosen
 * device. A tap stores the device id and calls setData. setData refreshes the list through the
 * parent and then rewrites the panel from the live_datas entry with that id. Every later refresh
 * through setData therefore updates the panel with the newest data.
 */
package zennotec.app.com.gps.Fragment;

import android.view.View;
import android.widget.TextView;

import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.HomeActivity;
import zennotec.app.com.gps.R;

/**
 * The vehicles live; a tap shows the live details of that vehicle in tracking_info, which follows
 * it at every refresh.
 */
public class Tracking_Tab extends Device_List_Tab {
    public String device_id;
    public TextView tracking_info;

    @Override
    int layout() {
        return R.layout.tracking_tab;
    }

    @Override
    void bindView(View v) {
        // Runs from the parent's onCreateView, so tracking_info stays null until the view exists,
        // and setData skips the panel until then.
        tracking_info = (TextView) v.findViewById(R.id.tracking_info);
    }

    @Override
    public void setData() {
        // The list refresh runs first, with its own null checks, so the list updates even when no
        // device is chosen yet.
        super.setData();
        HomeActivity homeActivity = (HomeActivity) getActivity();
        // Before any tap device_id is null, so the panel keeps whatever the layout gives it.
        if (tracking_info == null || device_id == null || homeActivity.live_datas == null) {
            return;
        }
        for (Live_Data live_data : homeActivity.live_datas) {
            // Every entry is checked. If none matches, the panel keeps its last text; if several
            // match, the last one wins.
            if (live_data.deviceId.equals(device_id)) {
                tracking_info.setText(live_data.name + "\nStatus: " + live_data.status
                        + "\nSpeed: " + live_data.speed + " km/h"
                        + "\nPosition: " + live_data.latitude + ", " + live_data.longitude
                        + "\nAddress: " + live_data.address
                        + "\nLast update: " + live_data.lastUpdate
                        + "\nIgnition: " + (live_data.ignition == 1 ? "On" : "Off"));
                tracking_info.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(Live_Data live_data) {
        // Only the id is kept, not the tapped object, so later refreshes look up the newest entry
        // for that device.
        device_id = live_data.deviceId;
        setData();
    }
}
