/*
 * Hosts the game as an Android activity: onCreate sets up a full-screen, always-on window and
 * calls startApp, which starts the GameLoop thread once and on later instances only rebuilds the
 * drawing Canvas. onResume and onPause register and release an orientation listener running on its
 * own thread, open or close the game's accelerometer link, and onPause then pauses the loop.
 * onStart and onStop bracket a Flurry analytics session reporting device details, a launch-count
 * bucket, an install-path check and CRCs of another package's signatures. Static fields expose the
 * current instance and loop to other classes.
 */
package com.syravan.Learn2Fly;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public final class Learn2Fly extends Activity {
    /**
     * Static, so it outlives an activity instance; a non-null value tells startApp the loop thread
     * already runs.
     */
    public static GameLoop rGameLoop_;
    public static Learn2Fly rAppInstance_;

    public void startApp() {
        if(rGameLoop_ == null) {
            rAppInstance_ = this;
            rGameLoop_ = new GameLoop(this);
            new Thread(rGameLoop_).start();
        } else {
            rAppInstance_ = this;
            // Clears the old Canvas and requests garbage collection before binding a new Canvas to
            // the current instance.
            GameLoop._rSurface = null;
            System.gc();
            GameLoop._rSurface = new Canvas(rAppInstance_);
        }
    }

    public void pauseApp() {
        // Pauses only when the loop exists and sAppLowFPSPauseDelay_ is not positive; otherwise
        // the call does nothing.
        if(GameLoop.sAppLowFPSPauseDelay_ <= 0 && Learn2Fly.rGameLoop_ != null) {
            GameLoop.appPause();
        }
    }

    public void destroyApp(boolean bUnconditional) {
        if(Learn2Fly.rGameLoop_ != null) {
            GameLoop.appDestroy();
        }
    }

    public static void alertAppError(String strMessage) {
        Log.v("error", strMessage);
    }

    public String getAppProperty(String strKey) {
        // Returns null for keys never put into properties; only MIDlet-Version is set, in the
        // constructor.
        return properties.get(strKey);
    }

    public void notifyDestroyed() {
        System.exit(0);
    }

    public Learn2Fly() {
        // Field initialisers run before this body, so properties already exists here even though
        // it is declared further down.
        rAppInstance_ = this;

        properties.put("MIDlet-Version", "1.0.0");

    }

    private SensorManager sensorMgr = null;
    AccelerometerThread accelerometer = null;
    Thread threadAcc = null;

    @Override
    protected void onResume() {
        super.onResume();

        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = new AccelerometerThread();

        threadAcc = new Thread(accelerometer);
        threadAcc.start();

        // The same listener is registered for orientation readings at game rate; if registration
        // fails it is unregistered and the accelerometer link stays closed.
        boolean accelSupported = sensorMgr.registerListener(accelerometer,
                // List of Sensors Registered
                SensorManager.SENSOR_ORIENTATION,
                // Rate of Sensor Sampling (SENSOR_DELAY_GAME);
                SensorManager.SENSOR_DELAY_GAME);

        if(true == accelSupported) {
            GameLoop.openAccelerometerConnection();
        } else {
            // sensor not available
            sensorMgr.unregisterListener(accelerometer,
                    // List of Sensors Registered for Removal
                    SensorManager.SENSOR_ORIENTATION);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        GameLoop.closeAccelerometerConnection();

        // Relies on onResume having run first, since threadAcc and sensorMgr are created there;
        // sensorMgr is nulled so the next onResume fetches it again.
        threadAcc.interrupt();
        sensorMgr.unregisterListener(accelerometer,
                // List of Sensors Registered for Removal
                SensorManager.SENSOR_ORIENTATION);
        sensorMgr = null;
        pauseApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before any content is added, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(null);
        // startApp runs on every creation, so a recreated activity reuses the existing loop.
        startApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private static long getCRC(byte[] str) {

        // Returns the CRC-32 of the bytes as an unsigned value between 0 and 4294967295 held in a
        // long.
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();

        crc.reset();
        crc.update(str);

        return crc.getValue();
    }

    public void exitIfInvalid() {
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // The count lives on GameLoop and is bucketed below into ranges, e.g. 42 launches reports
        // >10 and <=100.
        GameLoop.timesAppLaunched++;
        // Calculate value of times app is being run for use as a demographic
        // data

        flurry_device_map_device = new HashMap<String, String>();
        flurry_device_map_device.put("device_type: ", Build.DEVICE);

        flurry_device_map_model = new HashMap<String, String>();
        flurry_device_map_model.put("device_model: ", Build.MODEL);

        flurry_device_map_os = new HashMap<String, String>();
        flurry_device_map_os.put("device_os_version: ", Build.VERSION.RELEASE);

        flurry_device_map_deviceid = new HashMap<String, String>();

        // Only whether the device ID exists is sent, never its value.
        if(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
            flurry_device_map_deviceid.put("device_id: ", "valid");
        } else {
            flurry_device_map_deviceid.put("device_id: ", "null");
        }

        flurry_device_map_applaunch = new HashMap<String, String>();

        if(GameLoop.timesAppLaunched <= 10) {
            flurry_device_map_applaunch.put("app_launched: ", "<=10");
        } else if(GameLoop.timesAppLaunched <= 100) {
            flurry_device_map_applaunch.put("app_launched: ", ">10 and <=100");
        } else if(GameLoop.timesAppLaunched <= 500) {
            flurry_device_map_applaunch.put("app_launched: ", ">100 <=500");
        } else if(GameLoop.timesAppLaunched <= 1000) {
            flurry_device_map_applaunch.put("app_launched: ", ">500 <=1000");
        } else if(GameLoop.timesAppLaunched > 1000) {
            flurry_device_map_applaunch.put("app_launched: ", ">1000");
        }

        FlurryAgent.onEvent("device_stats_device", flurry_device_map_device);
        FlurryAgent.onEvent("device_stats_model", flurry_device_map_model);
        FlurryAgent.onEvent("device_stats_os", flurry_device_map_os);
        FlurryAgent.onEvent("device_stats_android_id", flurry_device_map_deviceid);
        FlurryAgent.onEvent("app_launched: ", flurry_device_map_applaunch);

        flurry_device_drm_check = new HashMap<String, String>();
        List<ApplicationInfo> apps = getApplicationContext().getPackageManager().getInstalledApplications(0);

        PackageInfo pInfo;

        for(ApplicationInfo app_info : apps) {

            // Finds this app among installed packages by its source path and reports whether that
            // path lies in app-private; if no path matches, an empty map is sent.
            if(app_info.sourceDir.contains("com.syravan." + "Learn2Fly")) { // this app's install path
                if(app_info.sourceDir.contains("app-private")) // installed to the
                                                               // protected app-private
                                                               // directory
                    flurry_device_drm_check.put("DRM_CHECK", "Valid DRM");
                else flurry_device_drm_check.put("DRM_CHECK", "Invalid DRM");

            }
        }

        FlurryAgent.onEvent("package_path_drm_check", flurry_device_drm_check);

        try {

            String amazon_app_mb_name = "com.syravan." + "harvestmoon";

            // If the package is not installed, NameNotFoundException ends the check quietly and no
            // signature event is sent.
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(amazon_app_mb_name,
                    PackageManager.GET_SIGNATURES);

            Signature[] sig = pInfo.signatures;

            // Each signature of the named package produces its own event with a fresh map holding
            // that signature's CRC-32 as a decimal string.
            for(int j = 0; j < sig.length; j++) { // report a CRC of each signature

                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.reset();
                crc.update(sig[j].toCharsString().getBytes());

                flurry_signature_drm_check = new HashMap<String, String>();
                Long l = crc.getValue();
                flurry_signature_drm_check.put("class_hash", l.toString());
                FlurryAgent.onEvent("signature_drm_check", flurry_signature_drm_check);

            }

        } catch(PackageManager.NameNotFoundException e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the analytics session opened in onStart.
        FlurryAgent.onEndSession(this);
    }

    static Context getContext() {
        // Both accessors return the most recently constructed or started instance, or null before
        // the first construction.
        return rAppInstance_;
    }

    static Learn2Fly getInstance() {
        return rAppInstance_;
    }

    private Hashtable<String, String> properties = new Hashtable<String, String>();
    private HashMap<String, String> flurry_device_map_model;
    private HashMap<String, String> flurry_device_map_os;
    private HashMap<String, String> flurry_device_map_deviceid;
    private HashMap<String, String> flurry_device_map_applaunch;
    private HashMap<String, String> flurry_device_map_device;
    private HashMap<String, String> flurry_device_drm_check;
    private HashMap<String, String> flurry_signature_drm_check;
}
