/*
 * Gates activation behind a remote login page shown in a JavaScript-enabled WebView, with this
 * activity exposed to the page as "Android". The page reports back through processResponse, and
 * "success" marks the session activated and opens HomeActivity. Loading starts only when
 * READ_PHONE_STATE is granted and a network is present. If the permission is missing it is
 * requested, and onRequestPermissionsResult calls processPay again once it is granted. A progress
 * dialog covers the load and is dismissed when the page finishes or the activity is destroyed.
 */
package org.velvetra.e.dailymissal;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.velvetra.e.dailymissal.utils.ActivityHelper;
import org.velvetra.e.dailymissal.utils.SessionManager;

public class ValidationActivity extends AppCompatActivity {
    WebView payLoginView;
    ProgressDialog dialog;
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 14;
    String loginUrl = "http://publisher.example/missal/login.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation);

        //Initialize shared preference
        SessionManager.initSharedPreferences(this);

        payLoginView = findViewById(R.id.viewPayLogin);
        payLoginView.getSettings().setJavaScriptEnabled(true);
        // Methods annotated @JavascriptInterface, here processResponse, become callable from the
        // page's JavaScript as Android.processResponse(...).
        payLoginView.addJavascriptInterface(this, "Android");

        dialog = new ProgressDialog(this);

        processPay();
    }

    /**
     * Returns without loading when the permission is not yet granted, because the request callback
     * retries it. With no network it only shows a toast and does not retry.
     */
    public void processPay(){
        if(checkPermission()){
            //Check for internet connection
            if(isConnected()){
                // The client is set before loadUrl so its callbacks apply to this load;
                // onPageFinished is what closes the dialog.
                payLoginView.setWebViewClient(new WebViewClient(){

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Toast.makeText(ValidationActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        ActivityHelper.dismissDialog(dialog);
                    }
            });
            dialog.setMessage("Loading..Please wait.");
            // Outside touches cannot cancel the dialog, so it stays until the page finishes or the
            // activity is destroyed.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            payLoginView.loadUrl(loginUrl);
            }else{
                Toast.makeText(this, R.string.errorNoInternetConnection, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.validation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @JavascriptInterface
    public void processResponse(String response){
        if(response.equals("success")){
            //Set the settings as satisfied
            SessionManager.setActivated();

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            // CLEAR_TOP removes activities above an existing HomeActivity, and NEW_TASK is needed
            // because the intent is started with the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    //Check network connectivity
    public boolean isConnected(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns true while a network is still connecting, so a load may begin before the
        // connection is usable.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * Returns true only when the permission is already held. Both request branches send the same
     * request, and the rationale branch also shows a toast. A false result means the outcome
     * arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        boolean hasPermission = false;
        if (ContextCompat.checkSelfPermission(ValidationActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(ValidationActivity.this,
                    Manifest.permission.READ_PHONE_STATE)) {


                Toast.makeText(ValidationActivity.this, "Daily Missal needs permission", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(ValidationActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

                // MY_PERMISSIONS_REQUEST_READ_PHONE_STATE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }else{
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(ValidationActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

                // MY_PERMISSIONS_REQUEST_READ_PHONE_STATE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }else{
            // Permission has already been granted
            hasPermission = true;
        }

        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay! Do the
                    // phone-related task you need to do.
                    processPay();

                } else {

                    // permission denied, boo!

                    Toast.makeText(ValidationActivity.this,R.string.deniedPermission, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the page never finished loading, so it does not outlive the
        // activity's window.
        ActivityHelper.dismissDialog(dialog);
    }
}
