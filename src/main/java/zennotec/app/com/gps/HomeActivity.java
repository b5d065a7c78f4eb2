/*
 * Runs the main screen: a three-page pager with a tab strip, a navigation drawer menu, and an
 * 8-second polling loop that keeps the pages' data fresh. onCreate wires the views and starts a
 * status request; its response fills dashboard, refreshes the Home page, and then fetches live
 * device data the first time or rearms the timer on later calls. The live response is parsed on a
 * worker thread by parseData into live_datas_temp, copied into live_datas on the main thread,
 * pushed to the Tracking and Device List pages, and the timer is rearmed. When the timer ends,
 * Repeat requests status or live data depending on the selected page. onPause and onResume stop
 * and restart the loop through the paused flag and the shared Repeat instance.
 */
package zennotec.app.com.gps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zennotec.app.com.gps.Adapter.Menu_Adapter;
import zennotec.app.com.gps.Adapter.ViewPagerAdapter;
import zennotec.app.com.gps.CostomView.Alert_popup;
import zennotec.app.com.gps.CostomView.Alert_popup_Exit;
import zennotec.app.com.gps.CostomView.SlidingTabLayout;
import zennotec.app.com.gps.Data.Dashboard;
import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.Data.Menu_Item;
import zennotec.app.com.gps.Utils.Constant;
import zennotec.app.com.gps.Utils.Util;
import zennotec.app.com.gps.app.AppController;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Stays null until the first live parse completes. HitAPIStatus and the live error listener
     * treat null as "never loaded". The list is also handed to Alert_List_Activity.
     */
    public ArrayList<Live_Data> live_datas;
    /**
     * Filled on the worker thread by parseResponse_Live. It is replaced by a new list only when
     * the response is a non-empty array, so an empty or unparseable response leaves the previous
     * entries in place.
     */
    public ArrayList<Live_Data> live_datas_temp = new ArrayList<>();
    /**
     * Stays null until the first status response. The status error listener uses null to choose
     * between an error popup and a retry.
     */
    public Dashboard dashboard;

    /**
     * Set by onPageSelected and 0 by default, so Repeat fetches status until another page is
     * selected.
     */
    int current_tab;

    public Repeat repeat;

    /**
     * Cleared by the first Repeat finish, so polling requests never open the progress dialog.
     */
    public boolean show_dialog = true;

    public DrawerLayout mDrawerLayout;

    /**
     * Three titles, matching Numboftabs; both go to ViewPagerAdapter together.
     */
    CharSequence Titles[] = {"Home", "Tracking", "Device List"};

    public ViewPagerAdapter adapter;
    int Numboftabs = 3;


    ImageView ic_exit;
    ImageView ic_menu;
    ArrayList<Menu_Item> menu_items;
    RecyclerView menu_list;
    LinearLayoutManager linearLayoutManager;
    public ViewPager pager;
    ProgressDialog pDialog;

    SlidingTabLayout tabs;

    /**
     * Set in onStart and consumed by the first parseData completion after it, so the alert check
     * in onPostExecute runs once per start.
     */
    boolean start;
    /**
     * Blocks StartTimer between onPause and onResume, so responses that arrive while paused do not
     * restart polling.
     */
    boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // The adapter's tab1, tab2 and tab3 fields are null-checked wherever they are used,
        // because a page may not have been created yet.
        adapter = new ViewPagerAdapter(this, getSupportFragmentManager(), Titles, Numboftabs);


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ic_exit = (ImageView) findViewById(R.id.ic_exit);
        ic_menu = (ImageView) findViewById(R.id.ic_menu);

        ic_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoutAlert();
            }
        });


        ic_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The menu icon toggles the drawer, which is anchored at the start edge.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    //close navigation drawer
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    //open navigation drawer
                    mDrawerLayout.openDrawer(Gravity.START);
                }

            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position_selected) {
                current_tab = position_selected;
                // Leaving the Tracking page (index 1) clears tab2's selected device and hides its
                // info panel, so returning to it shows no stale selection.
                if (position_selected != 1) {
                    if (adapter.tab2 != null) {
                        adapter.tab2.device_id = null;
                        adapter.tab2.tracking_info.setVisibility(View.GONE);
                    }
                }

                // Sends one analytics event for each page index 0 to 2.
                if (position_selected == 0) {
                    Util.GA_Tracking("Dashboard", "Selected", "Viewed");
                } else if (position_selected == 1) {
                    Util.GA_Tracking("Tracking", "Map Selected", "Live tracking Viewed");
                } else if (position_selected == 2) {
                    Util.GA_Tracking("Device List", "Device List Selected", "Device List Viewed");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);

        tabs.setDistributeEvenly(true);


        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });


        // Links the tab strip to the pager only after the pager has its adapter and listener.
        tabs.setViewPager(pager);





        // Starts the request chain: status, then live data on first success, then the timer.
        HitAPIStatus();
        bindMenu();
        bindTitle();
    }

    public void bindTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Util.getWhitename(HomeActivity.this));
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then returns to Home, then asks to exit. For example, on
        // Tracking with the drawer closed, one press goes to Home and a second press shows the
        // exit prompt.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            //close navigation drawer
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        } else {
            ExitAlert();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        StartTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The alert flag is cleared before the alert list is opened, so the list opens once per
        // flag. It receives whatever live_datas holds at that moment.
        if (Util.getFromAlert(HomeActivity.this)) {
            Util.setFromAlert(HomeActivity.this, false);
            Intent intent = new Intent(HomeActivity.this, Alert_List_Activity.class);
            intent.putParcelableArrayListExtra("data", live_datas);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.start = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Cancels the pending countdown so no request fires while the activity is in the
        // background.
        if (repeat != null) {
            repeat.cancel();
        }
    }

    public void HitAPIStatus() {


        // The dialog is created only while pDialog is null. Because hide() never resets it to
        // null, the dialog is shown at most once.
        if (show_dialog) {
            if (pDialog == null) {
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }


        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.fleetportal.example/deviceStatus.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Util.Print("Status " + response);


                try {

                    // If the body is not JSON, this throws before a new Dashboard is created, so
                    // the previous counts remain. A missing key throws partway through, leaving
                    // the earlier fields set and the later ones null.
                    JSONObject jsonObject = new JSONObject(response);

                    dashboard = new Dashboard();

                    dashboard.idle = jsonObject.getString("idle");
                    dashboard.moving = jsonObject.getString("moving");
                    dashboard.offline = jsonObject.getString("offline");
                    dashboard.stopped = jsonObject.getString("stopped");
                    dashboard.online = jsonObject.getString("online");
                    dashboard.totalCount = jsonObject.getString("totalCount");
                    dashboard.unknown = jsonObject.getString("unknown");

                } catch (Exception e) {
                }

                // Every count that is still null defaults to "0" so the Home page can render. For
                // example, if "moving" is missing, idle keeps its value and moving through unknown
                // become "0".
                if (dashboard == null) {
                    dashboard = new Dashboard();
                }
                if (dashboard.totalCount == null) {
                    dashboard.totalCount = "0";
                }
                if (dashboard.unknown == null) {
                    dashboard.unknown = "0";
                }
                if (dashboard.idle == null) {
                    dashboard.idle = "0";
                }
                if (dashboard.moving == null) {
                    dashboard.moving = "0";
                }
                if (dashboard.offline == null) {
                    dashboard.offline = "0";
                }
                if (dashboard.online == null) {
                    dashboard.online = "0";
                }
                if (dashboard.stopped == null) {
                    dashboard.stopped = "0";
                }
                if (adapter.tab1 != null) {
                    adapter.tab1.setData();
                }
                // Only the first successful status call chains into the live request, and the
                // dialog stays up until parseData hides it. Later calls just rearm the timer.
                if (live_datas == null) {
                    HitAPILive();
                } else {
                    StartTimer();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.Print(error.getMessage());
                // Hides the dialog so a failure does not leave the screen blocked.
                if (pDialog != null) {
                    pDialog.hide();
                }
                // With no dashboard yet, the user sees an error popup and polling is not rearmed
                // from here. Otherwise the next tick retries.
                if (dashboard == null) {
                    new Alert_popup(HomeActivity.this, "Somthing wrong, Please try again!", 1).show();
                } else {
                    StartTimer();
                }
            }
        }) {


            /**
             * Passing some request headers
             */


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Session and user id come from stored values. The "" + prefix turns a null value
                // into the text "null" rather than failing.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("session_id", "" + Util.getSessionId(HomeActivity.this));
                headers.put("user_id", "" + Util.getID(HomeActivity.this));

                return headers;
            }

        };

        // Util applies the request timeout before the request is queued.
        Util.setTimeOut(strReq);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, Constant.String_text);

    }


    /**
     * One Repeat instance is reused; calling start() again restarts the countdown from 8000 ms.
     * A response that arrives while the activity is paused does not rearm it.
     */
    public void StartTimer() {
        // StartTimer is reached from onResume and from every request handler, and the paused check
        // covers all of them.
        if (paused) {
            return;
        }

        if (repeat == null) {
            repeat = new Repeat(8000, 1000);
            repeat.start();
        } else {
            repeat.start();
        }


    }

    /**
     * Fetches live device data. The raw body is kept in res, and parsing moves off the main thread
     * because it includes geocoder lookups.
     */
    public void HitAPILive() {


        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.fleetportal.example/live.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Util.Print("Live " + response);
                // Read by parseData.doInBackground, so the field must be set before execute().
                res = response;


                new parseData().execute();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.Print(error.getMessage());
                if (pDialog != null) {
                    pDialog.hide();
                }
                // Before any live data exists, the user sees an error popup and the loop stops.
                // Otherwise the timer retries.
                if (live_datas == null) {
                    new Alert_popup(HomeActivity.this, "Somthing wrong, Please try again!", 1).show();
                } else {
                    StartTimer();
                }
            }
        }) {


            /**
             * Passing some request headers
             */


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("session_id", "" + Util.getSessionId(HomeActivity.this));
                headers.put("user_id", "" + Util.getID(HomeActivity.this));

                return headers;
            }

        };

        Util.setTimeOut(strReq);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, Constant.String_text);

    }


    public void onClick(View v) {

    }

    /**
     * Builds a fixed drawer menu of three top-level entries: Reports, Alerts and Playback. Only
     * Reports carries children, five report entries kept in invisiblechilds rather than the top
     * list.
     */
    public void bindMenu() {
        menu_list = (RecyclerView) findViewById(R.id.menu_list);
        linearLayoutManager = new LinearLayoutManager(HomeActivity.this);
        menu_list.setLayoutManager(linearLayoutManager);

        menu_items = new ArrayList<>();


        // type: 0 = parent entry, 1 = child entry; action: 1 = reports, 2 = alerts, 3 = playback
        Menu_Item item = new Menu_Item();
        item.action = 1;
        item.Heading = "Reports";
        item.type = 0;

        item.invisiblechilds = new ArrayList<>();
        Menu_Item child = new Menu_Item();
        child.type = 1;
        child.action = 1;
        child.Heading = "Daily Distance Report";
        // report_index counts 0 to 4 in the order the report children are added.
        child.report_index = 0;

        item.invisiblechilds.add(child);

        child = new Menu_Item();
        child.type = 1;
        child.action = 1;
        child.Heading = "Stoppage Report";
        child.report_index = 1;
        item.invisiblechilds.add(child);

        child = new Menu_Item();
        child.type = 1;
        child.action = 1;
        child.Heading = "Ignition Report";
        child.report_index = 2;

        item.invisiblechilds.add(child);

        child = new Menu_Item();
        child.type = 1;
        child.action = 1;
        child.Heading = "Alarms Distance";
        child.report_index = 3;
        item.invisiblechilds.add(child);


        child = new Menu_Item();
        child.type = 1;
        child.action = 1;
        child.Heading = "Geofence Report";
        child.report_index = 4;

        item.invisiblechilds.add(child);


        menu_items.add(item);


        item = new Menu_Item();
        item.action = 2;
        item.Heading = "Alerts";
        item.type = 0;

        menu_items.add(item);


        item = new Menu_Item();
        item.action = 3;
        item.Heading = "Playback";
        item.type = 0;


        menu_items.add(item);


        // This local adapter shadows the field, which remains the ViewPagerAdapter.
        Menu_Adapter adapter = new Menu_Adapter(HomeActivity.this, menu_items);
        menu_list.setAdapter(adapter);
        menu_list.setHasFixedSize(true);

        TextView menu_title = (TextView) findViewById(R.id.menu_title);
        menu_title.setText(Util.getWhitename(HomeActivity.this));
    }


    public void ExitAlert() {
        // The last argument is 0 here and 1 in LogoutAlert, which makes Alert_popup_Exit act as
        // exit or logout.
        Alert_popup_Exit alert_popup_exit = new Alert_popup_Exit(HomeActivity.this, "Are you sure, you want to exit app?", 0);
        alert_popup_exit.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so Repeat does not fire requests after the activity is gone.
        if (repeat != null) {
            repeat.cancel();
        }
    }

    public void LogoutAlert() {
        Alert_popup_Exit alert_popup_exit = new Alert_popup_Exit(HomeActivity.this, "Are you sure, you want to logout?", 1);
        alert_popup_exit.show();
    }

    /**
     * Raw live response body, written by HitAPILive and read by parseData.
     */
    String res;

    /**
     * doInBackground parses res on a worker thread, and onPostExecute applies the result on the
     * main thread.
     */
    public class parseData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // Only the first completed parse after onStart checks the alert flag.
            if (start) {
                start = false;
                if (Util.getFromAlert(HomeActivity.this)) {
                    Util.setFromAlert(HomeActivity.this, false);
                    Intent intent = new Intent(HomeActivity.this, Alert_List_Activity.class);
                    // live_datas is filled below, so the list just parsed goes with the intent.
                    intent.putParcelableArrayListExtra("data", live_datas_temp);
                    startActivity(intent);
                }
            }


            // The same ArrayList object is kept and refilled with a new Live_Data built from each
            // parsed entry, rather than sharing the temp list's objects.
            if (live_datas == null) {
                live_datas = new ArrayList<>();
            } else {
                live_datas.clear();
            }

            for (int i = 0; i < live_datas_temp.size(); i++) {
                live_datas.add(new Live_Data(live_datas_temp.get(i)));
            }


            // live_datas is non-null here. Each page is refreshed only if its fragment exists.
            if (adapter.tab2 != null) {
                if (live_datas != null) {
                    adapter.tab2.setData();
                }


            }

            if (adapter.tab3 != null) {
                if (live_datas != null) {
                    adapter.tab3.setData();
                }


            }

            // Closes the dialog from the initial load. On later polls nothing is showing.
            if (pDialog != null) {
                pDialog.hide();
            }

            // Rearms polling once the pages hold the new data.
            StartTimer();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread, so the geocoder calls inside do not block the UI.
            parseResponse_Live(res);
            return null;
        }
    }

    /**
     * Turns the JSON array into Live_Data entries in live_datas_temp. A required key that is
     * missing or of the wrong type throws to the outer catch, which ends the loop and keeps only
     * the entries before it. For example, if the third of five entries lacks "name", the list
     * holds two.
     */
    public void parseResponse_Live(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            Util.Print("LIve data count " + jsonArray.length());
            if (jsonArray != null && jsonArray.length() > 0) {
                live_datas_temp = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Util.Print("LIve data count " + i);
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Live_Data live_data = new Live_Data();
                    live_data.course = jsonObject.getString("course");
                    live_data.id = jsonObject.getString("id");
                    live_data.lastUpdate = jsonObject.getString("lastUpdate");
                    live_data.dt_image = jsonObject.getString("dt_image");
                    live_data.name = jsonObject.getString("name");
                    live_data.deviceId = jsonObject.getString("deviceId");
                    live_data.fixTime = jsonObject.getString("fixTime");
                    // Parsed as a number, so a non-numeric speed ends the loop like a missing key.
                    live_data.speed = jsonObject.getDouble("speed");
                    live_data.status = jsonObject.getString("status");
                    live_data.latitude = jsonObject.getString("latitude");
                    live_data.longitude = jsonObject.getString("longitude");
                    live_data.lastUpdate = jsonObject.getString("lastUpdate");

                    try {
                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(this, Locale.getDefault());

                        // Asks for at most one result. An empty result makes get(0) throw, which
                        // falls back to the server's address field.
                        addresses = geocoder.getFromLocation(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"), 1);

                        String address = "";
                        // Every line up to getMaxAddressLineIndex() is read; an address with one
                        // line (max index 0) falls through to the server's "address" field.
                        if (addresses.get(0).getMaxAddressLineIndex() > 0) {


                            for (int z = 0; z <= addresses.get(0).getMaxAddressLineIndex(); z++) {

                                if (address.length() == 0) {
                                    // Lines are joined with " ,". For example, lines "A" and "B"
                                    // give "A ,B".
                                    address = address + "" + addresses.get(0).getAddressLine(z);
                                } else {
                                    address = address + " ," + addresses.get(0).getAddressLine(z);
                                }
                            }

                            live_data.address = address;
                        } else {
                            live_data.address = jsonObject.getString("address");
                        }


                    } catch (Exception e) {
                        // If the server's address is also missing, break drops this entry and
                        // every later one, keeping only the entries already added.
                        try {
                            live_data.address = jsonObject.getString("address");
                        } catch (Exception e1) {
                            Util.Print("Error  json  " + e1.toString());
                            break;
                        }
                    }

                    // The attributes object is optional and each key is checked separately.
                    // ignition maps true to 1 and false to 0. A failure here keeps the fields set
                    // so far, and the entry is still added.
                    try {
                        if (jsonObject.has("attributes")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("attributes");
                            if (jsonObject1.has("cid")) {
                                live_data.cid = jsonObject1.getString("cid");
                            }
                            if (jsonObject1.has("distance")) {
                                live_data.distance = jsonObject1.getString("distance");
                            }
                            if (jsonObject1.has("ignition")) {
                                if (jsonObject1.getBoolean("ignition")) {
                                    live_data.ignition = 1;
                                } else {
                                    live_data.ignition = 0;
                                }
                            }
                            if (jsonObject1.has("index")) {
                                live_data.index = jsonObject1.getString("index");
                            }
                            if (jsonObject1.has("ip")) {
                                live_data.ip = jsonObject1.getString("ip");
                            }
                            if (jsonObject1.has("lac")) {
                                live_data.lac = jsonObject1.getString("lac");
                            }
                            if (jsonObject1.has("mcc")) {
                                live_data.mcc = jsonObject1.getString("mcc");
                            }
                            if (jsonObject1.has("mnc")) {
                                live_data.mnc = jsonObject1.getString("mnc");
                            }
                            if (jsonObject1.has("sat")) {
                                live_data.sat = jsonObject1.getString("sat");
                            }
                        }
                    } catch (Exception e) {

                    }


                    // Added only after both the address step and the attributes step have
                    // finished.
                    live_datas_temp.add(live_data);
                }
            }
        } catch (Exception e) {
            Util.Print("Error  json  " + e.toString());
        }
    }

    /**
     * Polling timer: after 8000 ms it fetches the dashboard status on the Home tab (current_tab
     * 0), or the live data on any other tab. Each handler calls StartTimer again when it finishes,
     * which makes a refresh loop of about 8 seconds.
     */
    class Repeat extends CountDownTimer {

        /**
         * Called with 8000 ms and a 1000 ms tick.
         */
        public Repeat(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Ticks only log. All the work happens in onFinish.
            Util.Print("Time " + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // After the first poll, later status requests run without a progress dialog.
            show_dialog = false;
            // On the Home page only the status counts are refreshed. On any other page only the
            // live data is refreshed.
            if (current_tab == 0) {
                HitAPIStatus();
            } else {
                HitAPILive();
            }
        }
    }


}
