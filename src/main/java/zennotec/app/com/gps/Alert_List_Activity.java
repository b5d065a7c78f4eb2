/*
 * Shows the alarms raised over about the last day for the devices passed in by the caller.
 * onCreate reads the device list from the intent and works out a from/to date pair. BindView then
 * sets up the list and the back button and starts the request. The POST request sends session and
 * user ids as headers, and its success callback hands the body to parseResponse. parseResponse
 * fills alert_datas and names each alert from the matching device in liveDatas. A non-empty result
 * is shown in the RecyclerView; otherwise the error text is made visible.
 */
package zennotec.app.com.gps;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zennotec.app.com.gps.Adapter.MyRecyclerView_Alert_Adapter;
import zennotec.app.com.gps.CostomView.Alert_popup;
import zennotec.app.com.gps.Data.Alert_Data;
import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.Utils.Constant;
import zennotec.app.com.gps.Utils.Util;
import zennotec.app.com.gps.app.AppController;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Alert_List_Activity extends AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ProgressDialog pDialog;
    TextView error;
    /**
     * Devices received through the intent under the key "data"; parseResponse searches it for
     * names, so it must be set before any response arrives.
     */
    public ArrayList<Live_Data> liveDatas;
    ArrayList<Alert_Data> alert_datas;
    ImageView ic_back;
    /**
     * Day strings in yyyy-MM-dd form used as the query range; both must be set before HitAPIAlerts
     * builds the URL.
     */
    String start_date, end_date;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_activity);

        // getExtras() must not be null here, so the activity has to be started with a "data"
        // parcelable list.
        liveDatas = getIntent().getExtras().getParcelableArrayList("data");
        final Calendar calendar = Calendar.getInstance();
        Util.GA_Tracking("Alarm", "Alarm List", "Alarm List");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            end_date = dateFormat.format(calendar.getTime());
            // Stepping back 24 hours always lands on the previous calendar day, so the range
            // covers yesterday and today: a run on any given day sends the day before as FromDate
            // and that day as ToDate.
            calendar.add(Calendar.HOUR, -24);
            start_date = dateFormat.format(calendar.getTime());
            Util.Print("Date   " + end_date);
        } catch (Exception e) {
        }
        // Runs after the dates are set because BindView starts the request that puts them into the
        // URL.
        BindView();
    }

    public void BindView() {
        recyclerView = (RecyclerView) findViewById(R.id.device_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        error = (TextView) findViewById(R.id.error);
        ic_back = (ImageView) findViewById(R.id.ic_back);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HitAPIAlerts();
        bindTitle();
    }

    public void bindTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Util.getWhitename(this));
    }


    public void HitAPIAlerts() {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks below dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();
        String url = "http://ma.gpsservice.example/reportAlarms.php?FromDate=" + start_date + "&ToDate=" + end_date;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Util.Print("Status " + response);
                try {
                    parseResponse(response);
                    // alert_datas stays null when the body is an empty array or fails to parse, so
                    // both cases end up showing the error text.
                    if (alert_datas != null && alert_datas.size() > 0) {
                        MyRecyclerView_Alert_Adapter myRecyclerViewAdapter = new MyRecyclerView_Alert_Adapter(alert_datas);

                        recyclerView.setAdapter(myRecyclerViewAdapter);

                    } else {
                        error.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
                // Reached whether or not a list was shown, because any exception in the block
                // above is swallowed.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Util.Print(error.getMessage());
                pDialog.dismiss();
                new Alert_popup(Alert_List_Activity.this, "Unable to connect server, please try again leter!", 1).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Appending an empty string turns whatever the getters return into a String for
                // the header map.
                headers.put("session_id", Util.getSessionId(Alert_List_Activity.this) + "");
                headers.put("user_id", Util.getID(Alert_List_Activity.this) + "");

                return headers;
            }
        };
        Util.setTimeOut(strReq);
        AppController.getInstance().addToRequestQueue(strReq, Constant.String_text);
    }

    public void parseResponse(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            Alert_Data alert_data;
            Util.Print("Alert " + response);
            // Only a non-empty array creates a new alert_datas; an empty one leaves the field as
            // it was.
            if (jsonArray != null && jsonArray.length() > 0) {

                alert_datas = new ArrayList<Alert_Data>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    alert_data = new Alert_Data();
                    // getString and getDouble throw when a key is missing, which ends the loop
                    // early: entries added before that stay in alert_datas and the rest are
                    // dropped.
                    alert_data.alarm = jsonObject.getString("alarm");
                    alert_data.id = jsonObject.getString("id");
                    alert_data.deviceTime = jsonObject.getString("deviceTime");
                    alert_data.deviceId = jsonObject.getString("deviceId");
                    // Take the device name from the matching live entry
                    for (int j = 0; j < liveDatas.size(); j++) {
                        // The first device whose id equals the alert's deviceId wins; with no
                        // match, this loop never assigns device_name.
                        if (liveDatas.get(j).deviceId.equals(alert_data.deviceId)) {
                            alert_data.device_name = liveDatas.get(j).name;
                            break;
                        }
                    }
                    alert_data.speed = jsonObject.getDouble("speed");

                    alert_datas.add(alert_data);

                }

                Util.Print("Alert " + alert_datas.size());
            }


        } catch (Exception e) {
            // Any parse failure, including a body that is not a JSON array, is only logged;
            // onResponse then decides what to show from alert_datas.
            Util.Print("Error  json  " + e.toString());
        }

    }

}
