/*
 * Lets the user pick a vehicle and a date range, then fetches that vehicle's stop records from the
 * server and lists them. onViewCreated fills the spinner from the host activity's liveDatas, sets
 * both dates to today, and wires the click handlers. The date fields open a DatePickerDialog
 * through onCreateDialog, and the shared listener reads the id field to decide which date text to
 * update. Get report checks the range and the vehicle, then HitAPI queues the request; its
 * response goes through parseResponse into data, which is either bound to a
 * Stoppage_Report_Adapter or replaced by the error view. Dates are kept as yyyy-MM-dd text and
 * parsed again wherever a Calendar is needed.
 */
package zennotec.app.com.gps.Fragment.Report;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import zennotec.app.com.gps.Adapter.Stoppage_Report_Adapter;
import zennotec.app.com.gps.CostomView.Alert_popup;
import zennotec.app.com.gps.Data.Stoppage_Report_Data;
import zennotec.app.com.gps.R;
import zennotec.app.com.gps.ReportActivity;
import zennotec.app.com.gps.Utils.Constant;
import zennotec.app.com.gps.Utils.URLs;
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

public class Stoppage_Report extends Fragment {

    /**
     * Host activity, cast in onCreate; its liveDatas list gives both the spinner labels and, at
     * the same position, the device ids.
     */
    ReportActivity reportActivity;
    ProgressDialog pDialog;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TextView error;


    /**
     * Stop records from the latest response; null when the response was empty or could not be
     * parsed, and the response callback then shows the error view.
     */
    ArrayList<Stoppage_Report_Data> data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty id means no vehicle has been chosen, which the Get report check tests with
        // length() == 0.
        device_id = "";
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        reportActivity = (ReportActivity) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.report_alaram, container, false);
        return v;
    }

    TextView device_name, get_report, end_date, start_date;
    Spinner device_spinner;

    String device_id;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.device_list);
        layoutManager = new LinearLayoutManager(getContext());
        error = (TextView) view.findViewById(R.id.error);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        device_spinner = (Spinner) view.findViewById(R.id.device_spinner);
        device_name = (TextView) view.findViewById(R.id.device_name);

        // Taps on the visible name label are forwarded to the spinner, so the spinner's own
        // dropdown shows the choices.
        device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device_spinner.performClick();
            }
        });

        // Names are copied in liveDatas order, so spinner position i maps back to liveDatas.get(i)
        // in the selection listener.
        final ArrayList<String> temp_str = new ArrayList<String>();
        for (int i = 0; i < reportActivity.liveDatas.size(); i++) {
            temp_str.add(reportActivity.liveDatas.get(i).name);
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, temp_str.toArray());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        device_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id sent to the server and shows the chosen name on the label.
                device_id = reportActivity.liveDatas.get(position).deviceId;
                device_name.setText(reportActivity.liveDatas.get(position).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        end_date = (TextView) view.findViewById(R.id.end_date);
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 998 selects the end-date branch of onCreateDialog and 999 the start-date branch.
                onCreateDialog(998);
            }
        });
        start_date = (TextView) view.findViewById(R.id.start_date);
        start_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCreateDialog(999);
            }
        });
        get_report = (TextView) view.findViewById(R.id.get_report);
        get_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each Calendar starts at the current moment; a date text that fails to parse
                // leaves its Calendar at that moment.
                Calendar start_temp = Calendar.getInstance();
                Calendar end_temp = Calendar.getInstance();
                Calendar today_temp = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    start_temp.setTime(sdf.parse(start_date_txt));
                    end_temp.setTime(sdf.parse(end_date_txt));
                } catch (Exception e) {

                }
                // Parsed dates fall at midnight, so a start date equal to the end date passes this
                // check.
                if (end_temp.getTime().before(start_temp.getTime())) {
                    new Alert_popup(getActivity(), "From date can not be greater than To date", 0).show();
                } else if (today_temp.getTime().before(end_temp.getTime())) {
                    new Alert_popup(getActivity(), "To date can not be greater than Current date", 0).show();

                } else if (device_id.length() == 0) {
                    new Alert_popup(getActivity(), "Please select vehicle", 0).show();

                } else {
                    HitAPI();
                }
            }
        });

        // Both dates default to today, which gives a one-day report unless the user changes them.
        Calendar today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            end_date_txt = sdf.format(today.getTime());
            start_date_txt = sdf.format(today.getTime());
            Util.Print("Date   " + end_date);
            end_date.setText(end_date_txt);
            start_date.setText(start_date_txt);
        } catch (Exception e) {

        }

        // Set last, after the listeners and default dates exist; giving the spinner an adapter
        // makes it select position 0 and fire onItemSelected, so device_id starts as the first
        // vehicle's id when liveDatas is not empty.
        device_spinner.setAdapter(dataAdapter);
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then queues a POST with every parameter in
     * the URL query; both callbacks dismiss the dialog, so it stays up until Volley answers or
     * gives up.
     */
    public void HitAPI() {
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();
        Util.Print("URL REport " + URLs.report_stoppage + "FromDate=" + start_date_txt + "%2000:00:00&ToDate=" + end_date_txt + "%2023:59:59&DID=" + device_id);


        // %20 is an encoded space, so FromDate becomes the start text plus 00:00:00 and ToDate the
        // end text plus 23:59:59, which covers both whole days; start and end both set to today
        // give a single-day window.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLs.report_stoppage + "FromDate=" + start_date_txt + "%2000:00:00&ToDate=" + end_date_txt + "%2023:59:59&DID=" + device_id, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Util.Print("Report Stoppage " + response);
                // parseResponse replaces data before the null check below, so an earlier result
                // never leaks into this display.
                parseResponse(response);
                if (data != null) {
                    error.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is built on each response instead of updating the old one.
                    Stoppage_Report_Adapter myRecyclerView_report_adapter = new Stoppage_Report_Adapter(getContext(), data);
                    recyclerView.setAdapter(myRecyclerView_report_adapter);
                } else {
                    error.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Util.Print(error.getMessage());
                new Alert_popup(getActivity(), "Somthing wrong, Please try again!", 0).show();
                pDialog.dismiss();
            }
        }) {

            // Each request carries the stored session id and user id as headers; a session id that
            // was never saved is sent as 0.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("session_id", Util.getSessionId(getActivity()) + "");
                headers.put("user_id", Util.getID(getActivity()) + "");
                return headers;
            }
        };

        // Adding request to request queue
        Util.setTimeOut(strReq);
        // Applies the 45-second timeout, then queues the request under the plain-string tag.
        AppController.getInstance().addToRequestQueue(strReq, Constant.String_text);
    }

    /**
     * Fills data from a JSON array of stop objects, one Stoppage_Report_Data per element.
     */
    public void parseResponse(String response) {
        try {
            // Reset first, so an empty array or a parse exception leaves data null.
            data = null;
            JSONArray jsonArray = new JSONArray(response);
            Util.Print("Alert " + response);
            // An empty array leaves data null, so the UI shows the error view as it does for a
            // failed parse.
            if (jsonArray != null && jsonArray.length() > 0) {
                data = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Stoppage_Report_Data report_all_data = new Stoppage_Report_Data();
                    // getString throws when a key is absent; the catch then stops parsing, and
                    // data keeps only the records already added.
                    report_all_data.duration = jsonObject.getString("duration");
                    report_all_data.address = jsonObject.getString("address");
                    report_all_data.from = jsonObject.getString("from");
                    report_all_data.lat = jsonObject.getString("lat");
                    report_all_data.id = jsonObject.getString("id");
                    report_all_data.lng = jsonObject.getString("lng");
                    report_all_data.to = jsonObject.getString("to");
                    // nearby is optional; records without it keep the field's default value.
                    if (jsonObject.has("nearby")) {
                        report_all_data.nearby = jsonObject.getString("nearby");
                    }
                    data.add(report_all_data);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dates as yyyy-MM-dd text, set to today in onViewCreated and replaced by the date picker;
     * these exact strings go into the request URL.
     */
    String start_date_txt;
    String end_date_txt;



    /**
     * 999 opens the picker on the start date and 998 on the end date; the id is stored first
     * because the shared datePickerListener reads it when the user confirms.
     */
    protected void onCreateDialog(int id) {
        this.id = id;
        if (id == 999) {

            // These zeros remain if the stored text fails to parse; Calendar.MONTH is zero-based,
            // as DatePickerDialog expects, so no adjustment is made.
            int year = 0;
            int month = 0;
            int day = 0;
            Calendar today = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                today.setTime(sdf.parse(start_date_txt));
                year = today.get(Calendar.YEAR);
                day = today.get(Calendar.DAY_OF_MONTH);
                month = today.get(Calendar.MONTH);
            } catch (Exception e) {

            }

            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), R.style.AppTheme, datePickerListener,
                    year, month, day);
            // The dialog cannot be dismissed by touching outside it or by Back, only with its
            // buttons.
            datePicker.setCancelable(false);
            datePicker.setTitle("Select the date");
            datePicker.show();
        } else if (id == 998) {
            int year = 0;
            int month = 0;
            int day = 0;
            Calendar today = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                today.setTime(sdf.parse(end_date_txt));
                year = today.get(Calendar.YEAR);
                day = today.get(Calendar.DAY_OF_MONTH);
                month = today.get(Calendar.MONTH);
            } catch (Exception e) {

            }
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), R.style.AppTheme, datePickerListener,
                    year, month, day);
            datePicker.setCancelable(false);
            datePicker.setTitle("Select the date");
            datePicker.show();
        }
    }

    /**
     * Last id passed to onCreateDialog; it tells datePickerListener which date field the picked
     * date belongs to.
     */
    int id;

    /**
     * One listener serves both pickers, so the id field must be set before each dialog is shown.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {
        // called when the user sets a date in the dialog
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            String year1 = String.valueOf(selectedYear);
            // selectedMonth is zero-based, so March arrives as 2, becomes "3" and is padded to
            // "03"; day 7 becomes "07", which keeps the yyyy-MM-dd form that the parsing code
            // expects.
            String month1 = String.valueOf(selectedMonth + 1);
            if (selectedMonth + 1 < 10) {
                month1 = "0" + month1;
            }
            String day1 = String.valueOf(selectedDay);
            if (selectedDay < 10) {
                day1 = "0" + day1;
            }

            // Any id other than 999 updates the end date.
            if (id == 999) {
                start_date_txt = year1 + "-" + month1 + "-" + day1;
                start_date.setText(start_date_txt);
            } else {
                end_date_txt = year1 + "-" + month1 + "-" + day1;
                end_date.setText(end_date_txt);
            }

        }
    };


}
