/*
 * Fills one alert_row per Alert_Data, in list order, with the device name, alarm text, device time
 * and speed. Rows have no click handling. The list is held by reference, so changes to it show
 * only after its owner notifies this adapter.
 */
package zennotec.app.com.gps.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zennotec.app.com.gps.Data.Alert_Data;
import zennotec.app.com.gps.R;

import java.util.ArrayList;

public class MyRecyclerView_Alert_Adapter extends RecyclerView.Adapter<MyRecyclerView_Alert_Adapter.ViewHolder> {
    ArrayList<Alert_Data> data;

    public MyRecyclerView_Alert_Adapter(ArrayList<Alert_Data> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Alert_Data alert_data = data.get(position);
        holder.name.setText(alert_data.device_name);
        holder.alarm.setText(alert_data.alarm);
        holder.time.setText(alert_data.deviceTime);
        // speed is a double and prints with Java's default conversion, so 42 shows as "Speed: 42.0
        // km/h".
        holder.speed.setText("Speed: " + alert_data.speed + " km/h");
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list at each call, so an empty list shows no rows.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, alarm, time, speed;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            alarm = (TextView) v.findViewById(R.id.alarm);
            time = (TextView) v.findViewById(R.id.time);
            speed = (TextView) v.findViewById(R.id.speed);
        }
    }
}
