/*
 * Displays one bundled HTML page of the missal in a WebView. onCreateView picks an asset URL
 * either from an explicit "url" argument or by matching the "item" argument against a fixed set of
 * menu titles. For "Today" it tries asset names built from the date, then a name built from the
 * database reading for the current date. After pages finish loading, the WebViewClient injects
 * style.css from the assets as a style element. The WebView is kept in a static field so the
 * static canGoBack and goBack can drive its history from outside.
 */
package org.velvetra.e.dailymissal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.velvetra.e.dailymissal.database.DBHandler;
import org.velvetra.e.dailymissal.model.JavaScriptInterface;
import org.velvetra.e.dailymissal.model.Reading;

public class ContentFragment extends Fragment {

	private String url;
	private ProgressDialog mProgressDialog;
	/**
	 * Static so the static navigation helpers can reach it. Each onCreateView overwrites it, so
	 * the helpers act on the most recently created view and need onCreateView to have run at least
	 * once.
	 */
	private static WebView wbView;
	DBHandler DB;
	/**
	 * Shared by all instances; the Gloria/Credo client toggles it so each finished load triggers
	 * at most one reload.
	 */
	private static boolean flag = false;
	private static final FrameLayout.LayoutParams ZOOM_PARAMS =
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	@Override
	@SuppressLint("SetJavaScriptEnabled")
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_fragment, container, false);
		Bundle bundle = this.getArguments();
		DB = new DBHandler(getActivity());
		// The arguments bundle must be set. "item" must be non-null unless a "url" key is present,
		// which takes priority over every item title.
		String item = bundle.getString("item");
		
		if(bundle.containsKey("url")){
			url = bundle.getString("url");
		}

		else if(item.equals("Prayer I")){
			url = "file:///android_asset/Missal/Eucharistic Prayer I.htm";
		}

		else if(item.equals("Today")){
			String fileName;
			Reading currentReading = getTodaysReading();
			Calendar cal = Calendar.getInstance();
			// English month names, whatever the device's locale, to match the asset file names.
			SimpleDateFormat dayNMonth = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
			SimpleDateFormat fullMonthNday = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);
			// With "MMM dd" the day always has two digits, which gives names like "Mar 05.htm",
			// and "March 05.htm" in the full form.
			String dateString = dayNMonth.format(cal.getTime()) + ".htm";
			String fullDateString = fullMonthNday.format(cal.getTime())+".htm";
			Log.d("daynmonth","the current month and day "+dateString);

			// Lookup order: short month name with two-digit day, then full month name, then the
			// database reading, then Index.htm.
			if (fileExists(dateString))
				fileName = dateString;
			else if(fileExists(fullDateString))
				fileName = fullDateString;
			else if (currentReading != null){
				// Names for ordinary time leave out the season. The weekday is first used as
				// stored; if no such asset exists, it is retried with its first letter
				// upper-cased, so "monday" becomes "Monday".
				if (currentReading.getSeason().equals("ordinary")){
					fileName = currentReading.getWeek() +" " +currentReading.getWeekday()+".htm";
					if(!fileExists(fileName)){
						String weekday = currentReading.getWeekday().substring(0, 1).toUpperCase() + currentReading.getWeekday().substring(1);
						fileName = currentReading.getWeek()+" "+ weekday +".htm";
					}
				}
				else
					fileName = currentReading.getSeason()+" "+ currentReading.getWeek()+" "+ currentReading.getWeekday() +".htm";
			} else
				fileName="Index.htm";
			// The file name is appended unencoded, so spaces stay in the asset URL as they are.
			url = "file:///android_asset/Missal/"+ fileName;
		}
			
		else if(item.equals("Index"))
		{
            url = "file:///android_asset/Missal/Index.htm";
		}

		else if(item.equals("Home")){
            url = "file:///android_asset/Missal/Index.htm";
		}
		else if(item.equals("Introductory Rites")){
            url = "file:///android_asset/Missal/Introductory Rites.htm";
		}
		else if(item.equals("Prayer Texts")){
            url = "file:///android_asset/Missal/Prayers.htm";
		}
		else if(item.equals("Gloria")){
            // Gloria and Credo open the same page; the part after # makes the WebView jump to that
            // anchor.
            url = "file:///android_asset/Missal/Introductory Rites.htm#gloria";
			}
		else if(item.equals("Readings")){
            url = "file:///android_asset/Missal/Readings.htm";
		}
		else if(item.equals("Credo")){
            url = "file:///android_asset/Missal/Introductory Rites.htm#credo";
		}
		else if(item.equals("Prayers of the Faithful")){
            url = "file:///android_asset/Missal/Prayer of the Faithful.htm";
		}
		else if(item.equals("Offertory")){
            url = "file:///android_asset/Missal/Offertory.htm";
		}
		else if(item.equals("Prefaces")){
            url = "file:///android_asset/Missal/Prefaces.htm";
		}
		else if(item.equals("Prayer IV")){
            url = "file:///android_asset/Missal/Eucharistic Prayer IV.htm";
		}
		else if(item.equals("Communion Rite")){
            url = "file:///android_asset/Missal/Communion Rite.htm";
		}
		else if(item.equals("Prayer II")){
            url = "file:///android_asset/Missal/Eucharistic Prayer II.htm";
		}
		else if(item.equals("Prayer III")){
            url = "file:///android_asset/Missal/Eucharistic Prayer III.htm";
		}
		else if(item.equals("Communion Outside Mass")){
            url = "file:///android_asset/Missal/Communion Outside Mass.htm";
		}
		else if(item.equals("Communion for the Sick")){
            url = "file:///android_asset/Missal/Communion Sick.htm";
		}
		else if(item.equals("Index Celebrations")){
            url = "file:///android_asset/Missal/Index Celeb.htm";
		}
		else if(item.equals("Index Celebrations by Date")){
            url = "file:///android_asset/Missal/Index Celeb Dates.htm";
		}
		else if(item.equals("Liturgical Calendar")){
            url = "file:///android_asset/Missal/Liturgical Calendar.htm";
		}
		else if(item.equals("Appendix")){
            url = "file:///android_asset/Missal/Appendix.htm";
		}
        else if(item.equals("Treasury Prayers")){
            url = "file:///android_asset/Missal/TREASURY OF PRAYERS.htm";
        }
        else if(item.equals("Calendar")){
            // The "Calendar" item opens the same page as "Treasury Prayers".
            url = "file:///android_asset/Missal/TREASURY OF PRAYERS.htm";
        }
		mProgressDialog = new ProgressDialog(getActivity());
		wbView = rootView.findViewById(R.id.pageView);
		// Page scripts can reach JavaScriptInterface through a global object named Android.
		wbView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "Android");
		// Called after every finished page load: it injects the stylesheet, then runs a small
		// alert script through a javascript: URL.
		wbView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				injectCSS();
				String javascript = "window.alert('Test Has worked')";
				wbView.loadUrl("javascript:(function(){" + javascript + "})()");
			}
		});
		WebSettings webSettings = wbView.getSettings();
		// JavaScript must be on for both the CSS injection and the javascript: URLs to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom stays available, and the on-screen zoom buttons are hidden on API levels that
		// support this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webSettings.setDisplayZoomControls(false);
		// Text is zoomed to 110 percent from API 14 on; older versions use the coarser LARGER text
		// size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			webSettings.setTextZoom(110);
		} else {
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
		}

		wbView.setBackgroundColor(Color.parseColor("#fffff8"));
		wbView.loadUrl(url);
		
		// This replaces the first client just after loadUrl starts, and the load finishes
		// asynchronously, so for these two items this client receives the finished callbacks.
		if( bundle.containsKey("item") && (item.equals("Gloria") || item.equals("Credo"))){
			// Loads the page a second time once it has finished, then resets the flag
			wbView.setWebViewClient(new WebViewClient(){
				@Override
				  public void onPageFinished(WebView view, String url) {
					injectCSS();
					if(!flag)
					{
						// url here is the callback parameter, which shadows the field of the same
						// name.
						view.loadUrl(url);
						flag = true;
					}
					else
						flag = false;
				  }
			});
		}
		
		return rootView;
    }
	
	/**
	 * Both delegate to the static WebView, so they act on the view of the most recently created
	 * ContentFragment.
	 */
	public static boolean canGoBack() {
		return  wbView.canGoBack();
	}
	public static void goBack(){
		wbView.goBack();
	}



	/**
	 * Hides the page and shows a progress dialog while a clicked link loads. Returning false lets
	 * the WebView load the link itself. When loading finishes, the dialog is dismissed and the
	 * page slides in from the left.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.setVisibility(View.GONE);
			mProgressDialog.setTitle("Loading");
			mProgressDialog.show();
			mProgressDialog.setMessage("Loading "+url);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressDialog.dismiss();
			animate(view);
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Treats a single-pointer fling as handled when horizontal travel is over 100 pixels and
	 * horizontal speed over 800 pixels per second, in either direction. It takes no action on the
	 * fling, and any exception gives false.
	 */
	private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			if (e1 != null && e2 != null
					&& e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1)
			{
				try {

					if (((e1.getX() - e2.getX()) > 100) && (Math.abs(velocityX) > 800))
					{
						// Fling from right to left
						result = true;
					}
					else if (((e2.getX() - e1.getX()) > 100) && (Math.abs(velocityX) > 800))
					{
						// Fling from left to right
						result = true;
					}

				} catch (Exception e) {
					result = false;
				}
			}
			return result;


		}
	}

	private void animate(WebView view) {
		Animation a = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
		view.startAnimation(a);
	}

	public void injectJavascript(){
		// Defines, without calling, a page function that lays the body out in one CSS column per
		// window height of content plus one. For 2500 pixels of content in an 800-pixel window,
		// floor(3.125)+1 gives 4 columns and a body four window widths wide.
		String javascript = "javascript:function initialize() { var d = document.getElementsByTagName('body')[0];var ourH = window.innerHeight; var ourW = window.innerWidth; var fullH = d.offsetHeight; var pageCount = Math.floor(fullH/ourH)+1;var currentPage = 0; var newW = pageCount*ourW; d.style.height = ourH+'px';d.style.width = newW+'px';d.style.webkitColumnGap = '2px'; d.style.margin = 0; d.style.webkitColumnCount = pageCount;}";
		wbView.loadUrl(javascript);
	}

	/**
	 * Sizes the buffer from available() and Base64-encodes it with NO_WRAP so it fits in one
	 * single-quoted JS string, which atob decodes in the page. Any exception is printed and the
	 * page stays unstyled.
	 */
	private void injectCSS() {
		try {
			InputStream inputStream = getActivity().getAssets().open("style.css");
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
			wbView.loadUrl("javascript:(function() {" +
					"var parent = document.getElementsByTagName('head').item(0);" +
					"var style = document.createElement('style');" +
					"style.type = 'text/css';" +
					"style.innerHTML = window.atob('" + encoded + "');" +
					"parent.appendChild(style)" +
					"})()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening the asset stream is the existence test, and any IOException counts as missing.
	 * Returns false when detached, because the assets are reached through the activity.
	 */
	public boolean fileExists(String fileName)
	{
		// Bundled pages live in the APK assets, not on the file system
		if (getActivity() == null)
			return false;
		try {
			InputStream inputStream = getActivity().getAssets().open("Missal/"+fileName);
			inputStream.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The date is formatted as yyyy-MM-dd with Locale.ENGLISH. A null result makes onCreateView
	 * fall back to Index.htm.
	 */
	public Reading getTodaysReading()
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dfr = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String newdate = dfr.format(cal.getTime());
		Log.d("newdate", "new date "+newdate);
		Reading result = DB.getCurrentReading(newdate);
		Log.d("reading data", "the data is "+(result != null ? result.getSeason() : null));
		return result;
	}
	
}
