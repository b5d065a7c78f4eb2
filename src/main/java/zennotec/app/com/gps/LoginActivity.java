/*
 * Signs a user in. onLoginClick checks that both fields are filled and that the network is up,
 * then HitAPI posts the credentials behind a blocking progress dialog, and parseResponse reads the
 * first object of the returned JSON array. On success the account, session and branding values are
 * stored through Util, and a device registration request is sent with the new session headers. The
 * branding logo is then fetched and saved before openSplash hands over to the splash screen. On
 * Android 6 and later the storage permission is asked first, and onRequestPermissionsResult picks
 * the flow up again.
 */
package zennotec.app.com.gps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import zennotec.app.com.gps.CostomView.Alert_popup;
import zennotec.app.com.gps.CostomView.Alert_popup_Exit;
import zennotec.app.com.gps.Utils.Constant;
import zennotec.app.com.gps.Utils.Util;
import zennotec.app.com.gps.app.AppController;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    EditText usernameText, passText;
    InputMethodManager inputMethodManager;
    ProgressDialog pDialog;
    /**
     * Request code matched in onRequestPermissionsResult, so only this activity's storage request
     * resumes the sign-in flow.
     */
    private final int REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run before any click handler, since onLoginClick reads usernameText and passText.
        BindView();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; the exit popup asks first.
        new Alert_popup_Exit(this, "Are you sure, you want to exit app?", 0).show();
    }

    public void BindView() {
        usernameText = (EditText) findViewById(R.id.usernameText);
        passText = (EditText) findViewById(R.id.passText);
    }

    public void onHideKeyboard(View view) {
        hideSoftKeyboard();
    }

    public void onLoginClick(View v) {
        // The checks run in order, so only the first empty field gets the error and focus, and no
        // request is made. Only the length is checked, so a field holding just spaces passes.
        if (usernameText.getText().length() == 0) {
            usernameText.setError("Please enter Username");
            usernameText.requestFocus();
        } else if (passText.getText().length() == 0) {
            passText.setError("Please enter Password");
            passText.requestFocus();
        } else {
            hideSoftKeyboard();
            if (Util.isNetworkAvailable(LoginActivity.this)) {
                HitAPI();
            } else {
                Util.showInternet(this, 0);
            }
        }
    }

    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view has focus, and hiding the keyboard needs the window
        // token of a focused view.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    public void HitAPI() {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // listeners below dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();
        // Both values are passed through Uri.encode so that characters such as & or = in them do
        // not split the query string. The POST carries them only in the query and sends no body.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://api.fleet.example/login.php?username=" + Uri.encode(usernameText.getText().toString()) + "&password=" + Uri.encode(passText.getText().toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Util.Print("Login response received");
                parseResponse(response);
                // parseResponse catches its own exceptions, so the dialog is still dismissed after
                // a malformed reply.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new Alert_popup(LoginActivity.this, "Somthing wrong, Please try again!", 0).show();
                pDialog.dismiss();
            }
        });
        Util.setTimeOut(strReq);
        AppController.getInstance().addToRequestQueue(strReq,
                Constant.String_text);
    }

    public void parseResponse(String response) {
        try {
            // Expects an array whose first object has "success" set to the string "true". For
            // example, [{"success":"false"}] takes the else branch. A non-array reply, an empty
            // array or a missing key throws and lands in the catch.
            JSONArray array = new JSONArray(response);
            JSONObject jsonObject = array.getJSONObject(0);
            if (jsonObject.getString("success").equals("true")) {
                Toast.makeText(this, "Login Success", Toast.LENGTH_LONG).show();
                Util.GA_Tracking("Login", "Logged In", "Login sucessfull");
                Util.setEmail(this, jsonObject.getString("email"));
                // sessionId must be an integer. A nonzero value is what SplashActivity reads as
                // signed in.
                Util.setSessionId(this, jsonObject.getInt("sessionId"));
                Util.setName(this, jsonObject.getString("name"));
                Util.setID(this, jsonObject.getString("id"));
                Util.setWhitename(this, jsonObject.getString("whitename"));
                Util.setWhitelogo(this, jsonObject.getString("whitelogo"));
                Util.setWhiteurl(this, jsonObject.getString("whiteurl"));
                // Runs after the session id and user id are stored, because its request headers
                // read them.
                HitAPIGCM();
                // Runtime permissions exist only from Android 6 (M). Older versions grant them at
                // install, so the logo is stored at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
                    boolean check = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                    if (check) {
                        // The answer arrives later in onRequestPermissionsResult, and
                        // parseResponse returns right away.
                        ActivityCompat.requestPermissions(this, permissions, REQUEST);
                    } else {
                        storeImage();
                    }
                } else {
                    storeImage();
                }
            } else {
                Toast.makeText(this, "Incorrect Credentials", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Util.Print(e.toString());
            // Resetting to 0 undoes a partly stored login. If sessionId was saved but a later key
            // such as "name" was missing, SplashActivity will still treat the user as signed out.
            Util.setSessionId(this, 0);
            Toast.makeText(this, "Incorrect Credentials", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Util.Print("" + requestCode);
        if (requestCode == REQUEST) {
            // Exactly one permission was requested, so a granted answer has length 1. An
            // interrupted request can return an empty array, which falls to the else branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storeImage();
            } else {
                // Without the permission the logo is not saved, and sign-in goes on without it.
                openSplash();
            }
        }
    }

    // Sign-in ends on the splash screen, which opens the home screen for the stored session.
    public void openSplash() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    public void storeImage() {
        Util.Print("Call Store");
        // The image address is the stored whiteurl followed directly by whitelogo, with no
        // separator added between them.
        Picasso.with(this).load(Util.getWhiteurl(this) + Util.getWhitelogo(this)).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    Util.Print("Call Store" + bitmap);
                    // If saving throws, the exception is only printed and openSplash is not
                    // reached, so the login screen stays open.
                    Util.saveToInternalStorage(LoginActivity.this, bitmap, "Logo.png");
                    openSplash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // No logo to save: sign-in goes on without it.
                openSplash();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    /**
     * The reply and any error are only logged, and sign-in does not wait for this request.
     */
    public void HitAPIGCM() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://api.fleet.example/gcmRegister.php?regId=" + Util.getRegistrationID(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Util.Print("GCM " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.Print(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                Util.Print("Session ID header set");
                headers.put("session_id", "" + Util.getSessionId(LoginActivity.this));
                headers.put("user_id", "" + Util.getID(LoginActivity.this));
                return headers;
            }
        };
        Util.setTimeOut(strReq);
        AppController.getInstance().addToRequestQueue(strReq,
                Constant.String_text);
    }
}
