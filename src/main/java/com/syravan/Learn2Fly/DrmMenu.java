/*
 * Loads three launch counters from shared preferences, shows a verification message with a
 * spinner, and queries a web endpoint for a path string on a background thread. While the grace
 * counter is at most 2, it is incremented and saved, and the game starts whatever the reply is.
 * After that, an empty reply shows an error on the UI thread. A non-empty reply is matched against
 * installed package source directories, which starts either the game or the buy screen.
 */
package com.syravan.Learn2Fly;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DrmMenu extends Activity {

	String response;
	ProgressBar progress;
	TextView textview;
	boolean network_error = false;
	
	/**
	 * Writes the three shared GameLoop counters to the private "DRM 1" preferences file; commit
	 * writes them synchronously.
	 */
	public void savePref()///////////////////////////////////////////////////////////////////////////////////
	{
		// first initialize the shared preferences
		SharedPreferences settings = getSharedPreferences("DRM 1", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt("appLaunch", GameLoop.timesAppLaunched );

		editor.putInt("gameLaunch", GameLoop.timesGameLaunched);
		
		editor.putInt("drm_grace_run", GameLoop.drmGraceRun);
		
		// no more data to save, we are done
		editor.commit();
	}
	
	/**
	 * Missing keys default to 0, so a fresh install starts with a grace counter of 0.
	 */
	public void loadPref()/////////////////////////////////////////////////////////////////////////////////
	{
		// see if the options are around
		SharedPreferences settings = getSharedPreferences("DRM 1", 0);
		
		GameLoop.timesAppLaunched = settings.getInt("appLaunch", 0);
		
		GameLoop.timesGameLaunched = settings.getInt("gameLaunch", 0);
		
		GameLoop.drmGraceRun = settings.getInt("drm_grace_run", 0);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before validateDRM so that the grace check sees the stored counter.
        loadPref();
        setContentView(R.layout.drmmenu);
        progress = (ProgressBar)findViewById(R.id.progress_bar);
        textview = (TextView)findViewById(R.id.app_name);
        validateDRM();
    }
    
    private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener(){
		public void onFocusChange(View v, boolean hasFocus) {
			// Intentionally empty
		}
    };
    
	private void validateDRM()
	{	
		textview.setText(Html.fromHtml("Verifying Digital Rights Management component...Please make sure you have a wireless service and network coverage."));
	    progress.setVisibility(ProgressBar.VISIBLE);

		// The HTTP request runs off the UI thread because Android does not allow network access on
		// the main thread.
		new Thread(new Runnable(){
			public void run(){
				network_error = false;
				
				response = getDRMPath();
				if (response.length() == 0){
					
					// Worked example: stored counter 0, so launches with 0, 1 and 2 pass and save
					// 1, 2 and 3. From the fourth launch the counter is 3 and the reply decides.
					// Both branches share this grace logic, so during grace the reply is ignored.
					if(GameLoop.drmGraceRun <= 2)
					{
						GameLoop.drmGraceRun = GameLoop.drmGraceRun + 1;
						savePref();
						finish();
						Intent intent = new Intent(DrmMenu.this, Learn2Fly.class);
						startActivity(intent);
					}
					else
					{
			            // Show the error message on the UI thread
			            mHandler.post(mUpdateResults);
					}
				}
				else
				{
					if(GameLoop.drmGraceRun <= 2)
					{
						GameLoop.drmGraceRun = GameLoop.drmGraceRun + 1;
						savePref();
						finish();
						Intent intent = new Intent(DrmMenu.this, Learn2Fly.class);
						startActivity(intent);
					}
					else
						validatePath(response);

				}
			}
		}).start();
	}
	
	
	public void validatePath(String path)
	{
	    // Only installed entries whose sourceDir contains the package name are checked. The game
	    // starts if the reply appears in that path, otherwise the buy screen starts; with no
	    // matching entry, nothing happens and this screen stays.
	    List<ApplicationInfo> appinfo = getApplicationContext().getPackageManager().getInstalledApplications(0);
	    
	    for (ApplicationInfo app_info: appinfo)
	    {
	    	if(app_info.sourceDir.contains("com.syravan.Learn2Fly")){
	    	
	    		if (app_info.sourceDir.contains(path)){
					finish();
					Intent intent = new Intent(DrmMenu.this, Learn2Fly.class);
					startActivity(intent);
	    		}
	    		else{
	    				finish();
	    				Intent intent = new Intent(DrmMenu.this, BuyScreen.class);
	    				startActivity(intent);
	    		}
	    	}
	    }
	}
	
	
	
    // Create runnable for posting
    final Handler mHandler = new Handler();
    /**
     * Wraps displayError so the worker thread can post it through mHandler.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            displayError();
        }
    };
	
	private void displayError()
	{
		textview.setText("Please make sure you have a wireless service and network coverage. Digital Rights Management verification requires network coverage.");
	    progress.setVisibility(ProgressBar.GONE);
	}
    

	
	private String getDRMPath()
	{
		String out = "";
		InputStream in = null;
		try
		{
			// The query sends the device name, OS release and package name, and only whether an
			// Android ID exists, not its value.
			String request_url = "http://license-server.example/verify.php";
			request_url += "?device=" + Build.DEVICE;
			request_url += "&os=" + Build.VERSION.RELEASE;
			request_url += "&appname=com.syravan.Learn2Fly";
			if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) == null)
				request_url += "&androidid=null";
			else
				request_url += "&androidid=valid";

			URL url = new URL(request_url);
			URLConnection conn = url.openConnection();
			HttpURLConnection hconn = (HttpURLConnection)conn;
			hconn.setReadTimeout(30000);
			hconn.setRequestMethod("GET");
			if(hconn.getResponseCode() == HttpURLConnection.HTTP_OK){
				in = hconn.getInputStream();
			}
			
			// The buffer is sized from the declared content length, and the offset advances by
			// each read count until a read returns no bytes.
			int http_size = hconn.getContentLength();
			byte[] data = new byte[http_size];
			
	        // Read the response into the buffer
	        int bytesRead = 0;
	        int offset = 0;
	        do
	        {
	            bytesRead = in.read(data, offset, data.length - offset );
	            offset += bytesRead;
	        }
	        while (bytesRead > 0);
			
	        
			// Decodes the bytes with the platform default charset.
			out = new String(data);
			
		} catch (Exception e) {
		}
		
		// Any exception leaves out as the empty string, which validateDRM treats as no reply.
		return out;
	}


	@Override
	public void onResume() {
		super.onResume();
		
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

		// Flurry stop analytics session on stop                
	   FlurryAgent.onEndSession(this);   

	}
	
	
}
