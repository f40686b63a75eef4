/*
 * Shows a splash layout for two seconds and then routes the user onward. An activated session goes
 * to HomeActivity. Otherwise a first launch goes to FirstLaunchActivity and any later launch to
 * HomeActivity. SessionManager is initialised before the delayed callback reads its flags.
 */
package org.velvetra.e.dailymissal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.velvetra.e.dailymissal.utils.SessionManager;

public class Splashscreen extends Activity {
	
	/**
	 * Set by onBackPressed so the delayed callback opens nothing once the user has backed out of
	 * the splash.
	 */
	private boolean mIsBackButtonPressed;
	
	/**
	 * Milliseconds, passed to postDelayed.
	 */
	private static final int SPLASH_DURATION = 2000; // 2 seconds

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Initialize shared preference
		SessionManager.initSharedPreferences(getApplicationContext());
		
		setContentView(R.layout.splashscreen);
		Handler handler = new Handler();
		
		// run a thread after 2 seconds to start the home screen
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// make sure we close the splash screen so the user wont come
				// back when it presses back key

				finish();

				// finish() above only schedules the splash to close, so starting the next activity
				// after it still works.
				if (!mIsBackButtonPressed) {
					if(SessionManager.isActivated()){
						// start the home screen
						//Go to HomeActivity
						Intent mainIntent = new Intent(Splashscreen.this, HomeActivity.class);
			            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(mainIntent);
					}else{
						//Check if it's the user's first launch
						if(SessionManager.isFirstTimeLaunch()){
							//Go launch activity
							startActivity(new Intent(Splashscreen.this, FirstLaunchActivity.class));
						    finish();
						}else{
							//Go to HomeActivity
							Intent mainIntent = new Intent(Splashscreen.this, HomeActivity.class);
				            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            startActivity(mainIntent);
						}
					}
				}

			}

		}, SPLASH_DURATION);

	}

	@Override
	public void onBackPressed() {

		mIsBackButtonPressed = true;
		super.onBackPressed();

	}
	
}
