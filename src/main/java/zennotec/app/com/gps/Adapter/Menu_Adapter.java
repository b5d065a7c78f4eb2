/*
 * Shows the drawer as one flat list of Menu_Item rows. Expanding a parent splices its
 * invisiblechilds objects into that same list right after it, and collapsing removes them again.
 * Clicks reach onItemClick with the holder's current adapter position. Items that open a screen
 * pass the home activity's live_datas to it as a parcelable list under "data", and close the
 * drawer before the new activity starts.
 */
package zennotec.app.com.gps.Adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zennotec.app.com.gps.Alert_List_Activity;
import zennotec.app.com.gps.Data.Menu_Item;
import zennotec.app.com.gps.HomeActivity;
import zennotec.app.com.gps.Playback_Activity;
import zennotec.app.com.gps.R;
import zennotec.app.com.gps.ReportActivity;

import java.util.ArrayList;

/**
 * The drawer menu. A parent with children (type 0) shows or hides them under it; a child or a
 * parent without children opens its screen: action 1 a report, 2 the alerts, 3 the playback.
 */
public class Menu_Adapter extends RecyclerView.Adapter<Menu_Adapter.ViewHolder> {
    HomeActivity activity;
    ArrayList<Menu_Item> items;

    public Menu_Adapter(HomeActivity activity, ArrayList<Menu_Item> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.menu_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Menu_Item item = items.get(position);
        holder.heading.setText(item.Heading);
        // A type 1 row gets 72 px of left padding instead of 36, so child rows sit indented under
        // their parent.
        holder.heading.setPadding(item.type == 1 ? 72 : 36, 36, 36, 36);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bind. Inserting or
                // removing children shifts every row below them, so a stored position could point
                // at the wrong item.
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    void onItemClick(int position) {
        Menu_Item item = items.get(position);
        // Whether a parent is open is not stored. It is inferred from whether the row just below
        // is the very same object (==) as its first child. Example: a parent at 2 with 3 children,
        // and items[3] is child 0, so rows 3 to 5 are removed. Otherwise the children are inserted
        // at 3. The size check covers a parent in the last row.
        if (item.invisiblechilds != null) {
            int count = item.invisiblechilds.size();
            if (position + 1 < items.size() && items.get(position + 1) == item.invisiblechilds.get(0)) {
                // Clearing the subList removes exactly count rows from the backing list. The
                // notify call then tells the RecyclerView which range disappeared.
                items.subList(position + 1, position + 1 + count).clear();
                notifyItemRangeRemoved(position + 1, count);
            } else {
                items.addAll(position + 1, item.invisiblechilds);
                notifyItemRangeInserted(position + 1, count);
            }
            return;
        }
        Intent intent;
        // An action other than 1 or 2, including 0, falls through to the playback screen.
        if (item.action == 1) {
            intent = new Intent(activity, ReportActivity.class);
            intent.putExtra("report_index", item.report_index);
        } else if (item.action == 2) {
            intent = new Intent(activity, Alert_List_Activity.class);
        } else {
            intent = new Intent(activity, Playback_Activity.class);
        }
        intent.putParcelableArrayListExtra("data", activity.live_datas);
        activity.mDrawerLayout.closeDrawer(Gravity.START);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView heading;

        public ViewHolder(View v) {
            super(v);
            heading = (TextView) v.findViewById(R.id.heading);
        }
    }
}
