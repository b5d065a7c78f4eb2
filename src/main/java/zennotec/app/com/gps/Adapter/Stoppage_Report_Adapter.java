/*
 * Shows each Stoppage_Report_Data as a stoppage_row with its start, end, duration and a place
 * line. The rows are display-only. Views are inflated with the Context given to the constructor
 * rather than the parent's.
 */
package zennotec.app.com.gps.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zennotec.app.com.gps.Data.Stoppage_Report_Data;
import zennotec.app.com.gps.R;

import java.util.ArrayList;

public class Stoppage_Report_Adapter extends RecyclerView.Adapter<Stoppage_Report_Adapter.ViewHolder> {
    Context context;
    ArrayList<Stoppage_Report_Data> data;

    public Stoppage_Report_Adapter(Context context, ArrayList<Stoppage_Report_Data> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.stoppage_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Stoppage_Report_Data report = data.get(position);
        holder.from.setText("From: " + report.from);
        holder.to.setText("To: " + report.to);
        holder.duration.setText("Duration: " + report.duration);
        // Prefers the nearby text and falls back to address when nearby is null or empty. Example:
        // nearby "" with address "Main Road" shows "Main Road". If both are null, setText receives
        // null.
        holder.address.setText(report.nearby != null && report.nearby.length() > 0 ? report.nearby : report.address);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView from, to, duration, address;

        public ViewHolder(View v) {
            super(v);
            from = (TextView) v.findViewById(R.id.from);
            to = (TextView) v.findViewById(R.id.to);
            duration = (TextView) v.findViewById(R.id.duration);
            address = (TextView) v.findViewById(R.id.address);
        }
    }
}
