/*
 * Lists HomeActivity.live_datas in a vertical RecyclerView and refreshes the list whenever setData
 * is called. layout, bindView and onItemClick are hooks that Tracking_Tab overrides, so it can
 * reuse this flow with its own layout and a detail panel.
 */
package zennotec.app.com.gps.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zennotec.app.com.gps.Adapter.Device_List_Adapter;
import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.HomeActivity;
import zennotec.app.com.gps.R;

/**
 * Every vehicle of HomeActivity.live_datas with its state.
 */
public class Device_List_Tab extends Fragment {
    RecyclerView recyclerView;
    Device_List_Adapter adapter;

    /**
     * Any overriding layout must also contain a RecyclerView with id device_list, because
     * onCreateView looks the list up by that id.
     */
    int layout() {
        return R.layout.device_list_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layout(), container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bindView(v);
        // The activity may call setData before the view exists, and such early calls return at the
        // null check. This call fills the list once the view is ready.
        setData();
        return v;
    }

    void bindView(View v) {
    }

    public void setData() {
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (recyclerView == null || homeActivity.live_datas == null) {
            return;
        }
        // The first successful call creates the adapter over the activity's list object. Later
        // calls only notify, so changes show only if the activity updates that same list rather
        // than replacing it.
        if (adapter == null) {
            adapter = new Device_List_Adapter(homeActivity.live_datas, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(Live_Data live_data) {
    }
}
