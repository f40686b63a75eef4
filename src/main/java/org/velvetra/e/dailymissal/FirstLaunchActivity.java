/*
 * Runs once at first start. It stores today's date as yyyy-MM-dd and a fresh random id through
 * SessionManager, which marks the first launch as done. If the network is up, it sends both, plus
 * the current activation flag, to activateUrl without waiting for an answer. It then moves
 * straight on to HomeActivity. The request's outcome is only logged, and nothing here changes the
 * activation state.
 */
package org.velvetra.e.dailymissal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.velvetra.e.dailymissal.calendarAPI.ApiClient;
import org.velvetra.e.dailymissal.calendarAPI.ApiInterface;
import org.velvetra.e.dailymissal.model.DeviceInformation;
import org.velvetra.e.dailymissal.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Records the first launch (install date and device id), registers the install with the
 * activation server when online, then opens HomeActivity. Only ValidationActivity activates.
 */
public class FirstLaunchActivity extends Activity {
    /**
     * Kept as a non-final instance field that is read only in onCreate, so AppStart can replace it
     * between building the activity and running its setup.
     */
    String activateUrl = "http://publisher.example/missal/activate.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the other SessionManager calls below, so they have preferences to read and
        // write.
        SessionManager.initSharedPreferences(getApplicationContext());

        String installDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // A new random id each time this activity runs; the same value is both stored and sent.
        String deviceID = UUID.randomUUID().toString();
        SessionManager.setFirstTimeLaunch(false, installDate, deviceID);

        if (SessionManager.isInternetConnectionAvailable()) {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The activation flag travels as the text of the boolean, for example "false".
            apiService.checkActivateStatus(activateUrl, deviceID, installDate, String.valueOf(SessionManager.isActivated()))
                    .enqueue(new Callback<DeviceInformation>() {
                        @Override
                        public void onResponse(Call<DeviceInformation> call, Response<DeviceInformation> response) {
                            DeviceInformation info = response.body();
                            // An error status gives no body, so the log shows null instead of
                            // throwing.
                            Log.d("activation", "registered, activated: " + (info != null ? info.getIsActivated() : null));
                        }

                        @Override
                        public void onFailure(Call<DeviceInformation> call, Throwable t) {
                            Log.d("activation", "not registered: " + t);
                        }
                    });
        }

        // Runs right after enqueueing, so Home opens whether or not the request ever completes;
        // finish() keeps this activity off the back stack.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
