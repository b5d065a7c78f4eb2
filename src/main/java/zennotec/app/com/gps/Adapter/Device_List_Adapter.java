/*
 * Binds each Live_Data in a list to one device_row view and passes a row tap back to the
 * Device_List_Tab that created the adapter. The adapter keeps a reference to the list rather than
 * a copy. The tab therefore refreshes the rows by calling notifyDataSetChanged, not by giving the
 * adapter a new list.
 */
package zennotec.app.com.gps.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.Fragment.Device_List_Tab;
import zennotec.app.com.gps.R;

import java.util.ArrayList;

/**
 * The vehicle rows of the Tracking and Device List tabs; a tap goes to the tab.
 */
public class Device_List_Adapter extends RecyclerView.Adapter<Device_List_Adapter.ViewHolder> {
    ArrayList<Live_Data> data;
    Device_List_Tab tab;

    public Device_List_Adapter(ArrayList<Live_Data> data, Device_List_Tab tab) {
        this.data = data;
        this.tab = tab;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // live_data is final so the click listener captures the bound object itself, not a
        // position. A tap reports the vehicle that was shown when the row was last bound.
        final Live_Data live_data = data.get(position);
        holder.name.setText(live_data.name);
        holder.status.setText("Status: " + live_data.status);
        holder.speed.setText("Speed: " + live_data.speed + " km/h");
        holder.update.setText("Last update: " + live_data.lastUpdate);
        holder.address.setText(live_data.address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device_List_Tab.onItemClick is empty, so the plain device list ignores taps.
                // Tracking_Tab overrides it to follow the tapped vehicle.
                tab.onItemClick(live_data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list at each call, so it follows whatever the tab last
        // put in that list.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, status, speed, update, address;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            status = (TextView) v.findViewById(R.id.status);
            speed = (TextView) v.findViewById(R.id.speed);
            update = (TextView) v.findViewById(R.id.update);
            address = (TextView) v.findViewById(R.id.address);
        }
    }
}
