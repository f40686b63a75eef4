/*
 * Shows a Missal HTML page for today in a WebView. It first looks for a page named with the short
 * month and day, then one with the full month name and day, and otherwise builds a name from fixed
 * week and weekday values. The WebView is kept in a static field so the static canGoBack and
 * goBack methods can reach it from outside the fragment. Those two methods therefore work only
 * after onCreateView has run at least once.
 */
package org.velvetra.e.dailymissal;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HomeFragment extends Fragment {

    /**
     * Static so it can be shared with the static navigation methods; it stays null until
     * onCreateView assigns it, so canGoBack or goBack called earlier throw NullPointerException.
     */
    private static WebView wbView;
    /**
     * Prefix joined to every candidate name, both for the existence check and for the asset path;
     * it is empty here.
     */
    private static String filePath = "";

    public static boolean canGoBack() {
        return wbView.canGoBack();
    }

    public static void goBack() {
        wbView.goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        String season, weekday;
        int week;

        // Fixed fallback values; with season "ordinary" the fallback name is always "7
        // tuesday.htm".
        season = "ordinary";
        week = 7;
        weekday = "tuesday";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        String daynmonth = dateFormat.format(cal.getTime()) + ".htm";
        String dateFullDay = (new SimpleDateFormat("MMMM dd", Locale.ENGLISH)).format(cal.getTime()) + ".htm";
        String fileName = null;
        Log.d("daynmonth", "the current month and day " + daynmonth);
        Toast.makeText(getActivity(), "the name" + daynmonth, Toast.LENGTH_LONG).show();

        // Preference order: short month name, then full month name, then the week/weekday
        // fallback.
        if (fileExists(daynmonth)) {
            fileName = daynmonth;
            fileName = filePath + fileName;
        } else if (fileExists(dateFullDay)) {
            fileName = dateFullDay;
            fileName = filePath + fileName;
        } else if (season.equals("ordinary")) {
            fileName = week + " " + weekday + ".htm";
            fileName = filePath + fileName;
        } else {
            fileName = season + " " + week + " " + weekday + ".htm";
            fileName = filePath + fileName;
        }

        wbView = rootView.findViewById(R.id.pageView);

        WebSettings webSettings = wbView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // Keeps pinch zoom enabled but hides the on-screen zoom buttons; setDisplayZoomControls is
        // only available from Honeycomb on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            webSettings.setDisplayZoomControls(false);

        // Newer devices get a 120 percent text zoom; older ones fall back to the coarser LARGER
        // text-size setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webSettings.setTextZoom(120);
        else
            webSettings.setTextSize(WebSettings.TextSize.LARGER);

        wbView.loadUrl("file:///android_asset/Missal/" + fileName);
        return rootView;
    }

    /**
     * Checks a java.io.File path, not the app's assets, so the result depends on what exists on
     * the file system at filePath plus the name.
     */
    public boolean fileExists(String fileName) {
        File file = new File(filePath + fileName);
        return file.exists();
    }

}
