/*
 * Tracks a trial-or-activated state in one private SharedPreferences file through static members,
 * so initSharedPreferences must run first to set the preferences and context every other method
 * reads. First launch records the install date and device id, setActivated sets the activated
 * flag, and checkStatus compares the install date with now and opens ValidationActivity once the
 * trial has run out.
 */
package org.velvetra.e.dailymissal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.velvetra.e.dailymissal.ValidationActivity;

public class SessionManager {
    private static final String DEVICE_ID = "uniqueID";
    // Shared preferences file name
    private static final String PREF_NAME = "activate_status";
    private static final String INSTALL_DATE = "trialDate";
    private static final int TRIAL_PERIOD = 5;
    /**
     * Milliseconds in a day, 86,400,000, used to turn a time difference into whole days.
     */
    private static final long ONE_DAY = 24*60*60*1000;
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static Context managerContext;
    private static String status = "status";
    /**
     * Install dates are written and parsed in this yyyy-MM-dd pattern, read as midnight in the
     * device time zone.
     */
    private static final SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    long days;

    public static void initSharedPreferences(Context ctx) {
        pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        managerContext = ctx;
    }

    public static boolean isActivated (){
        return pref.getBoolean(status, false);
    }

    public static void setActivated (){
        editor = pref.edit();
        editor.putBoolean(status, true);
        editor.apply();
    }

    public static boolean isInternetConnectionAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) managerContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until setFirstTimeLaunch
        // stores false.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public static void setFirstTimeLaunch(boolean isFirstTime, String date, String deviceID) {
        editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.putString(INSTALL_DATE, date);
        editor.putString(DEVICE_ID, deviceID);
        editor.apply();
    }

    public static void checkStatus (){
        if(!isActivated()){
            String installDate = pref.getString(INSTALL_DATE, null);
            // If the stored date can't be parsed this stays 0, so the difference runs from the
            // epoch and the trial counts as over.
            long _beforeTime = 0;
            try {
                Date before = formatter.parse(installDate);
                _beforeTime = before.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            Date now = new Date();
            long diff = now.getTime() - _beforeTime;
            // Integer division drops partial days: 6.5 days gives 6, which is over TRIAL_PERIOD of
            // 5, while 5.9 days gives 5 and passes.
            long ret = diff / ONE_DAY;
            // Trial is over, or the clock was set back before the install date
            if(ret > TRIAL_PERIOD || diff < 0) {
                Intent i = new Intent(managerContext, ValidationActivity.class);
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK drops the existing back stack so only the validation screen remains.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Toast.makeText(managerContext, "Trial period has expired", Toast.LENGTH_LONG).show();
                managerContext.startActivity(i);
            }
        }
    }
}
