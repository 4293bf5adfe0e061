/*
 * Shows the buy screen layout and, five seconds after the screen resumes, opens a store search
 * through a view intent and closes itself. Each resume cancels any pending timer and schedules a
 * fresh one. Pausing or stopping cancels the timer, and pausing also finishes the activity, so
 * leaving the screen ends it for good. The Back key finishes it, and all key and touch input is
 * consumed. The analytics session runs from onStart to onStop.
 */
package com.syravan.Learn2Fly;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public class BuyScreen extends Activity
{
 	public static boolean finishOnResume = false;
 	private TimerTask mTask;
	private Timer mTimer;
	public Bundle mGameBundle;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyscreen);
        
		// The task runs once on the Timer's own background thread, 5000 ms after it is scheduled.
		mTask = new TimerTask() {
            @Override
            public void run() {
                // Launch android market after 5 seconds and finish this activity
                String uri = "market://search?q=learn to fly, arcade, namco";       
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                finish();
        	}    
        	};
        mTimer = new Timer();
        try{
        	mTimer.schedule(mTask, 5000);
        }
        catch(Exception e){
        	
        };
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		// Resume everything, and start a new Timer to Launch Store
		if(mTimer != null){mTimer.cancel();}
		mTask = new TimerTask() {
            @Override
            public void run() {
	        	String uri = "market://search?q=learn to fly, arcade, namco";       
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                BuyScreen.this.finish();
        	}    
        	};
        // A cancelled java.util.Timer cannot schedule again, so a new Timer is created each time.
        mTimer = new Timer();
        try{
        	mTimer.schedule(mTask, 5000);
        }
        catch(Exception e){
        	
        };
        
	}
	
	@Override
	public void onPause() {
		super.onPause();
	
		// Cancelling stops the store from opening after the user has left, and finishing means a
		// later return does not reuse this screen.
		if(mTimer != null){mTimer.cancel();}
		finish();
	    }
	    
	     @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Every key returns true, including ones other than Back, so no key reaches the default
    	// handling.
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		finish();
    		break;
    	}
    	return true;
	    }
	    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch, so taps on the screen have no effect.
		super.onTouchEvent(event);
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Flurry start analytics session on start    
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); 
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancelling again here also covers a stop that is not preceded by the cancel in onPause.
		if(mTimer != null){mTimer.cancel();}
		
		// Flurry stop analytics session on stop             
		FlurryAgent.onEndSession(this);   
	}
}
