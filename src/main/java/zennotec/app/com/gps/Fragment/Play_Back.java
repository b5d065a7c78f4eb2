/*
 * Lets the user pick one of the Playback_Activity's vehicles and a range of days, then checks the
 * choice and fetches the route points with a POST request. The points are then shown one after
 * another in point_info, one each second, on the main thread. The spinner, the clickable name and
 * the two date fields feed device_id and the dates. Play validates them and calls HitAPI, which
 * cancels any running replay before loading. startPlayback walks the parsed points with a Handler
 * and keeps the screen on through playbackActivity until the last point or until stop.
 */
package zennotec.app.com.gps.Fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import zennotec.app.com.gps.CostomView.Alert_popup;
import zennotec.app.com.gps.Data.Live_Data;
import zennotec.app.com.gps.Playback_Activity;
import zennotec.app.com.gps.R;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replays a vehicle's route for a date range, one point a second.
 */
public class Play_Back extends Fragment {
    Playback_Activity playbackActivity;
    ProgressDialog pDialog;
    TextView device_name, start_date, end_date, play, error, point_info;
    Spinner device_spinner;
    /**
     * Stays empty until a spinner selection sets it, and Play refuses to load while it is empty.
     */
    String device_id = "";
    ArrayList<Live_Data> points;
    /**
     * Index of the next point to show; the runnable advances it after each display.
     */
    int index;
    /**
     * handler and runnable are kept as fields so stop can cancel the pending post. handler stays
     * null until the first replay starts.
     */
    public Handler handler;
    public Runnable runnable;
    /**
     * Both date fields hold text in this form. Validation, the date picker and the request URL all
     * read the dates back from that text.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_back, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        playbackActivity = (Playback_Activity) getActivity();
        device_name = (TextView) view.findViewById(R.id.device_name);
        device_spinner = (Spinner) view.findViewById(R.id.device_spinner);
        start_date = (TextView) view.findViewById(R.id.start_date);
        end_date = (TextView) view.findViewById(R.id.end_date);
        play = (TextView) view.findViewById(R.id.play);
        error = (TextView) view.findViewById(R.id.error);
        point_info = (TextView) view.findViewById(R.id.point_info);

        ArrayList<String> names = new ArrayList<>();
        // Spinner entries follow the order of liveDatas, so a spinner position indexes liveDatas
        // directly.
        for (Live_Data live_data : playbackActivity.liveDatas) {
            names.add(live_data.name);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        device_spinner.setAdapter(dataAdapter);
        device_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                device_id = playbackActivity.liveDatas.get(position).deviceId;
                device_name.setText(playbackActivity.liveDatas.get(position).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name label opens the spinner's dropdown.
                device_spinner.performClick();
            }
        });

        // Both dates start as today, which gives a one-day range.
        String today = sdf.format(Calendar.getInstance().getTime());
        start_date.setText(today);
        end_date.setText(today);
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(start_date);
            }
        });
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(end_date);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both calendars start at the current time. If a date fails to parse, its calendar
                // keeps that time and the checks below run on it.
                Calendar start_temp = Calendar.getInstance();
                Calendar end_temp = Calendar.getInstance();
                try {
                    start_temp.setTime(sdf.parse(start_date.getText().toString()));
                    end_temp.setTime(sdf.parse(end_date.getText().toString()));
                } catch (Exception e) {
                }
                // The checks run in this order: range, then future end date, then vehicle, and
                // only the first failure is shown. Example: a start on the 5th and an end on the
                // 3rd reports the range error even if no vehicle is chosen.
                if (end_temp.getTime().before(start_temp.getTime())) {
                    new Alert_popup(getActivity(), "From date can not be greater than To date", 0).show();
                } else if (Calendar.getInstance().getTime().before(end_temp.getTime())) {
                    new Alert_popup(getActivity(), "To date can not be greater than Current date", 0).show();
                } else if (device_id.length() == 0) {
                    new Alert_popup(getActivity(), "Please select vehicle", 0).show();
                } else {
                    HitAPI();
                }
            }
        });
    }

    /**
     * Opens a date picker at the field's current date, or at today when the text does not parse.
     * The chosen date is written back as yyyy-MM-dd.
     */
    void pickDate(final TextView field) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(field.getText().toString()));
        } catch (Exception e) {
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months count from 0, hence month + 1. Example: month 0, day 7 writes
                // "-01-07" after the year. Locale.US keeps the digits ASCII so sdf can parse them
                // again.
                field.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void HitAPI() {
        // Stops any running replay first, so two runnables never advance the same index.
        stop();
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLs.playback + "FromDate=" + start_date.getText() + "%2000:00:00&ToDate=" + end_date.getText() + "%2023:59:59&DID=" + device_id, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Util.Print("Playback " + response);
                pDialog.dismiss();
                // parseResponse always assigns a new list, so points is non-null here. Text that
                // is not a JSON array gives an empty list, and the error view is shown.
                parseResponse(response);
                if (points.size() > 0) {
                    error.setVisibility(View.GONE);
                    startPlayback();
                } else {
                    error.setVisibility(View.VISIBLE);
                    // Clears the text left over from any earlier replay.
                    point_info.setText("");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Util.Print(error.getMessage());
                pDialog.dismiss();
                // On a network or server error the points from any earlier load stay as they were,
                // and only a retry message is shown.
                new Alert_popup(getActivity(), "Somthing wrong, Please try again!", 0).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("session_id", Util.getSessionId(getActivity()) + "");
                headers.put("user_id", Util.getID(getActivity()) + "");
                return headers;
            }
        };
        Util.setTimeOut(strReq);
        AppController.getInstance().addToRequestQueue(strReq, Constant.String_text);
    }

    /**
     * Replaces points with a new list. Each array element must have id, latitude, longitude,
     * speed, course and fixTime, because getString and getDouble throw when a key is missing.
     * address is optional and optString gives "" when it is absent. The first failure ends the
     * loop, keeping the points parsed before it.
     */
    public void parseResponse(String response) {
        points = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Live_Data point = new Live_Data();
                point.id = jsonObject.getString("id");
                point.latitude = jsonObject.getString("latitude");
                point.longitude = jsonObject.getString("longitude");
                point.speed = jsonObject.getDouble("speed");
                point.course = jsonObject.getString("course");
                point.fixTime = jsonObject.getString("fixTime");
                point.address = jsonObject.optString("address");
                points.add(point);
            }
        } catch (Exception e) {
            Util.Print("Error  json  " + e.toString());
        }
    }

    /**
     * Resets to the first point, keeps the screen on, and posts the runnable at once. Each run
     * shows points[index] and then posts itself again 1000 ms later until the last point has been
     * shown. Example: 3 points appear at 0 s, 1 s and 2 s, labelled "1 / 3" to "3 / 3", and then
     * the screen is released.
     */
    void startPlayback() {
        index = 0;
        playbackActivity.screenOn();
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // points is non-empty here, because HitAPI starts playback only when its size is
                // above 0.
                Live_Data point = points.get(index);
                point_info.setText((index + 1) + " / " + points.size()
                        + "\nTime: " + point.fixTime
                        + "\nSpeed: " + point.speed + " km/h"
                        + "\nPosition: " + point.latitude + ", " + point.longitude
                        + "\nAddress: " + point.address);
                index++;
                if (index < points.size()) {
                    handler.postDelayed(this, 1000);
                } else {
                    playbackActivity.screenOff();
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Removes the pending post and releases the screen. Does nothing if no replay has ever
     * started.
     */
    void stop() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            playbackActivity.screenOff();
        }
    }
}
