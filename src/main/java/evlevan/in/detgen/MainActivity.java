/*
 * Collects a code and a phone number, checks them against a remote service and shows the verdict
 * in a dialog. onCreate sets up location permissions when needed, then wires the submit button
 * through setupSubmitWithGps or, after a refused fine-location grant, through
 * setupSubmitWithoutGps. A valid GPS submit runs fetchLocation, which geocodes the last known
 * position into the shared locationText field. sendCheckRequest then posts code, phone and
 * locationText through VerifyTask. VerifyTask sends the request off the UI thread with HttpSender
 * and maps the JSON msg to one of three result dialogs.
 */
package evlevan.in.detgen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.c;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.a_2;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.g;
import com.google.android.gms.location.h;
import com.google.android.gms.location.i;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import evlevan.in.detgen.http.HttpRequest;
import evlevan.in.detgen.http.HttpSender;

public class MainActivity extends c implements com.google.android.gms.common.api.c.b, com.google.android.gms.common.api.c.c_2 {
    EditText codeEditText;
    EditText phoneEditText;
    Button submitButton;
    LocationManager locationManager;
    ImageView imageView;
    TextView textView;
    Button dismissButton;
    com.google.android.gms.common.api.c apiClient;
    /**
     * Every callback is empty, so updates delivered here are dropped. fetchLocation registers it
     * and then reads positions through getLastKnownLocation, and onDestroy unregisters it.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Holds the last answer of isOnline. It is kept when the connectivity lookup throws, so that
     * call returns the previous answer, or false if none came before.
     */
    boolean connected = false;
    /**
     * Place text that fetchLocation builds and sendCheckRequest posts as the location field. It
     * starts empty and changes only when a geocode succeeds, so a request can carry a place found
     * on an earlier click.
     */
    String locationText = "";

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Builds a new dialog on every call and repoints the imageView, textView and dismissButton
     * fields at that dialog's views. imageResource is a drawable resource id.
     */
    private void showResultDialog(String message, int imageResource) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_toshow_genuineornot);
        dialog.show();
        imageView = dialog.findViewById(R.id.imageView);
        textView = dialog.findViewById(R.id.textView);
        dismissButton = dialog.findViewById(R.id.button);

        imageView.setImageResource(imageResource);
        textView.setText(message);
        // Dismissing closes only this dialog. The imageView, textView and dismissButton fields
        // keep pointing at its views until the next call rebinds them.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a dialog whose one button opens the system location-source settings screen.
     * setCancelable(false) keeps the back key and outside taps from closing it.
     */
    private void showGpsDialog() {
        android.support.v7.app.b.a alertDialogBuilder = new android.support.v7.app.b.a(
                MainActivity.this);

        // set dialog message
        alertDialogBuilder.b("GPS is disabled in your device. Do you like to enable it ?")
                .a("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        android.support.v7.app.b alertDialog = alertDialogBuilder.b();
        alertDialog.setCancelable(false);
        // show alert
        alertDialog.show();
    }

    /**
     * Sends the raw text of both inputs plus locationText as form fields; callers do the checks
     * first. No files are added, so HttpSender posts the fields URL-encoded in the body. The
     * address comes from the check.url system property when set, else the built-in default.
     * VerifyTask does the sending, so this returns before any reply.
     */
    private void sendCheckRequest() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(System.getProperty("check.url", "https://genuine-check.example/android/check_uic.php"));
        httpRequest.setMethod("POST");
        httpRequest.addFormField("uic", codeEditText.getText().toString());
        httpRequest.addFormField("phone_number", phoneEditText.getText().toString());
        httpRequest.addFormField("location", locationText);
        new VerifyTask().execute(httpRequest);
    }

    /**
     * Must follow setContentView(R.layout.activity_main). Before that these lookups return null,
     * and the setup methods would fail on submitButton.
     */
    private void findViews() {
        codeEditText = findViewById(R.id.ediText_code);
        submitButton = findViewById(R.id.button_submit);
        phoneEditText = findViewById(R.id.ediText_phonenumber);
    }

    /**
     * Builds apiClient only while it is null, so each activity runs this body at most once. In the
     * callback only status code 6 leads to status.a with request code 1000, the code
     * onActivityResult switches on; every other code is ignored.
     */
    private void setupLocationSettings() {
        if (apiClient == null) {
            apiClient = new com.google.android.gms.common.api.c.a(this)
                    .a(g.a)
                    .a((com.google.android.gms.common.api.c.b) this)
                    .a((com.google.android.gms.common.api.c.c_2) this)
                    .b();

            apiClient.b();
            LocationRequest locationRequest = LocationRequest.a();
            locationRequest.a(100);
            locationRequest.a(30000L);
            locationRequest.b(5 * 1000L);
            h.a builder = new h.a().a(locationRequest);
            builder.a(true);
            g.d.a(apiClient, builder.a()).a(new com.google.android.gms.common.api.g<i>() {
                @Override
                public void a(i result) {
                    final Status status = result.a();
                    result.b();
                    switch (status.f()) {
                        case 6:
                            // A SendIntentException is only printed; nothing else changes.
                            try {
                                status.a(MainActivity.this, 1000);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void a(int cause) {

    }

    @Override
    public void a(Bundle bundle) {

    }

    @Override
    public void a(a_2 result) {

    }

    /**
     * Sets the main layout and gives the submit button the full check chain, where only the first
     * matching branch acts. The order is: empty code, then empty phone, then online with GPS on
     * and an 8-character code, which sends the request after fetchLocation. Otherwise the failing
     * condition is reported. For example, a 7-character code while online with GPS on gets the
     * 8-digit toast, and a valid code while offline gets the Internet toast. Length counts
     * characters, not digits.
     */
    public void setupSubmitWithGps() {
        setContentView(R.layout.activity_main);
        findViews();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeEditText.getText().toString().equals("")) {
                    Toast.makeText(MainActivity.this, "Please enter UIC code", Toast.LENGTH_LONG).show();
                } else if (phoneEditText.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(MainActivity.this, "Please enter phone number", Toast.LENGTH_LONG).show();
                } else if (isOnline() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && codeEditText.getText().toString().length() == 8) {
                    fetchLocation();
                    // If geocoding has filled nothing yet, the lookup is tried once more; the
                    // request then goes with the place found, or without one.
                    if (locationText.isEmpty()) {
                        fetchLocation();
                    }
                    sendCheckRequest();

                } else if (codeEditText.getText().toString().length() != 8) {
                    Toast.makeText(MainActivity.this, "Please enter 8 digit Code", Toast.LENGTH_LONG).show();
                } else if (!isOnline()) {
                    Toast.makeText(MainActivity.this, "Please connect to Internet", Toast.LENGTH_LONG).show();

                } else if (!isOnline() && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(MainActivity.this, "Please connect to Internet", Toast.LENGTH_LONG).show();
                    showGpsDialog();
                } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDialog();
                }
            }
        });
    }

    /**
     * Used once fine location is refused. Only emptiness is checked, and no length test or
     * location lookup runs. The request carries whatever locationText holds, which is the empty
     * string on a fresh activity.
     */
    public void setupSubmitWithoutGps() {
        setContentView(R.layout.activity_main);
        findViews();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeEditText.getText().toString().equals("")) {
                    Toast.makeText(MainActivity.this, "Please enter UIC code", Toast.LENGTH_LONG).show();
                } else if (phoneEditText.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(MainActivity.this, "Please enter phone number", Toast.LENGTH_LONG).show();
                } else if (isOnline()) {
                    sendCheckRequest();
                } else if (!isOnline()) {
                    Toast.makeText(MainActivity.this, "Please connect to Internet", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Does nothing unless ACCESS_FINE_LOCATION is granted. For each enabled provider it registers
     * locationListener, reads that provider's last known position and geocodes it. Every provider
     * whose position yields an address overwrites locationText, so the last such provider in the
     * list wins. A missing last position, an empty address list or an IOException leaves
     * locationText as it was.
     */
    protected void fetchLocation() {
        if (android.support.v4.b.a.a(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            List<String> myLocationProviders = locationManager.getProviders(true);
            for (String provider : myLocationProviders) {
                // Zero minimum time and distance ask for every update; the listener drops them,
                // and onDestroy removes it.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    double myLatitude, myLongitude;
                    myLatitude = location.getLatitude();
                    myLongitude = location.getLongitude();
                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(this, Locale.getDefault());


                    try {
                        // Runs on the calling thread, the UI thread here, and asks for at most one
                        // address.
                        addresses = geocoder.getFromLocation(myLatitude, myLongitude, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            // Example: "Northside, Rivertown, Central, Country- 12345". Each part
                            // comes straight from the address, so a part the address lacks is null
                            // and shows as the text null.
                            locationText = addresses.get(0).getSubLocality() + ", " + city + ", " + addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName() + "- " + addresses.get(0).getPostalCode();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }



                }
            }
        }
    }

    /**
     * Online means an active network that is both available and connected; a null active network
     * counts as offline.
     */
    public boolean isOnline() {

        try {
            ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
                connected = false;
            } else {
                connected = true;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }


    /**
     * Only request code 1000, raised from setupLocationSettings, is matched, and none of its
     * branches changes any field or view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        data.getStringExtra("result");
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // The user was asked to change settings, but chose not to
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, which the setupSubmit methods call afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // From API 23 on, both location permissions are passed with code 22 only when neither is
        // granted, and no layout is set yet; onRequestPermissionsResult picks it. With only coarse
        // granted the GPS path runs, but fetchLocation needs the fine grant and then does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((android.support.v4.b.a.a(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) && (android.support.v4.b.a.a(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
                android.support.v4.b.a.a(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 22);

            } else {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    setupLocationSettings();
                }
                setupSubmitWithGps();
            }
        } else {
            // Below API 23 no runtime grant is checked, and the GPS path is always taken.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                setupLocationSettings();
            }
            setupSubmitWithGps();
        }
    }

    /** Stops the location updates that fetchLocation asked for. */
    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * grantResults follow the order given in onCreate, so entry 0 is fine location. If it is
     * granted, the GPS layout is set and, with GPS off, setupLocationSettings runs. If it is
     * refused or cancelled, even with coarse granted, the layout without GPS is used. Other codes
     * go straight to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 22: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    if ((android.support.v4.b.a.a(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) && (android.support.v4.b.a.a(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED)) {
                        // Returning here skips the superclass call below.
                        return;
                    } else {

                        setupSubmitWithGps();

                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            setupLocationSettings();
                        }
                    }
                } else {

                    setupSubmitWithoutGps();
                }
                break;
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground sends on a worker
     * thread, and onPostExecute handles the reply back on the UI thread. progressDialog carries
     * the dialog between the first and last step.
     */
    private class VerifyTask extends AsyncTask<HttpRequest, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(HttpRequest... params) {
            // Only the first request given to execute is sent.
            return requestInBackground(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Loading please wait...");
            progressDialog.show();
        }

        protected String requestInBackground(HttpRequest httpRequest) {
            return HttpSender.execute(httpRequest);
        }

        /**
         * The dialog is dismissed before parsing, so it closes on any outcome. A non-JSON
         * response, such as exception text from HttpSender, throws JSONException and shows no
         * dialog; a missing "company_name" reads as "".
         */
        protected void handleResponse(String response) {
            progressDialog.dismiss();
            super.onPostExecute(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String companyName = jsonObject.optString("company_name");
                // getString throws JSONException when msg is missing, which the catch absorbs.
                // Matching ignores case, and a msg equal to none of the three texts shows no
                // dialog.
                if (jsonObject.getString("msg").equalsIgnoreCase("UIC Code Already Used")) {
                    showResultDialog("Sorry,This code is already used,the product may not be genuine.", R.drawable.noo);
                } else if (jsonObject.getString("msg").equalsIgnoreCase("No!!! product is not genuine")) {
                    showResultDialog("The code entered is not valid, Product may not be genuine.", R.drawable.bad_icon);
                } else if (jsonObject.getString("msg").equalsIgnoreCase("Hurray!!! product is genuine")) {
                    showResultDialog("Ok verified, This is original product of " + companyName + " Thank you.", R.drawable.verygood_icon);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
