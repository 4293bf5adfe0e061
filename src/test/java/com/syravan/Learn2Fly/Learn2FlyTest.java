/*
 * Checks the activity around the game: its window flags, one GameLoop kept across recreation while
 * each activity binds its own surface, the orientation sensor feeding tilt, the loop thread across
 * pause and resume, and the analytics logged over a session. Tests store their controller in game
 * so that @After can stop it. A test that stops it itself sets game to null.
 */
package com.syravan.Learn2Fly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class Learn2FlyTest
{
	ActivityController<Learn2Fly> game;

	@After
	public void stop()
	{
		Game.stop(game);
	}

	static Thread runningLoop(Thread old) throws InterruptedException
	{
		// The loop thread starts asynchronously, so this polls for up to a second. Passing null
		// accepts any live thread, and a null field short-circuits on the first check. Passing the
		// current thread waits for a replacement.
		for (int i = 0; i < 100 && (GameLoop.m_pLoopThread == old || !GameLoop.m_pLoopThread.isAlive()); i++)
			Thread.sleep(10);
		assertTrue(GameLoop.m_pLoopThread.isAlive());
		return GameLoop.m_pLoopThread;
	}

	@Test
	public void startRunsOneLoopAndARecreatedActivityBindsANewSurfaceToIt() throws Exception
	{
		game = Game.launch();
		Window window = game.get().getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(shadowOf(window).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertTrue(shadowOf(window).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		GameLoop loop = Learn2Fly.rGameLoop_;
		assertSame(loop, GameLoop.rAppGameLoopInstance_);
		assertSame(game.get(), GameLoop._rSurface.getContext());
		assertNotNull(GameLoop._rSurface.getParent());
		runningLoop(null);
		// The MIDlet-Version property is the same 1.0.0 that the loading screen draws.
		assertEquals("1.0.0", game.get().getAppProperty("MIDlet-Version"));

		Canvas surface = GameLoop._rSurface;
		// Recreating the activity keeps the static rGameLoop_ but binds a new surface whose
		// context is the new activity.
		game.recreate();
		assertSame(loop, Learn2Fly.rGameLoop_);
		assertNotSame(surface, GameLoop._rSurface);
		assertSame(game.get(), GameLoop._rSurface.getContext());
	}

	@Test
	public void tiltReachesTheGameOnlyWhileTheConnectionIsOpen() throws Exception
	{
		SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		game = Game.start();
		assertTrue(GameLoop.m_bAccelerometerOpen);
		// The second orientation value, 25, becomes the tilt. It may arrive on another thread,
		// hence the polling.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 0, 25, 0 }).build());
		for (int i = 0; i < 100 && GameLoop.m_nTilt != 25; i++)
			Thread.sleep(10);
		assertEquals(25, GameLoop.m_nTilt);
		// Pausing closes the sensor connection and resets tilt to 0. game is set to null so @After
		// does not pause it again.
		game.pause();
		game = null;
		assertFalse(GameLoop.m_bAccelerometerOpen);
		Thread.sleep(100);
		assertEquals(0, GameLoop.m_nTilt);
	}

	@Test
	public void withoutTheSensorNoConnectionOpens() throws Exception
	{
		game = Game.start();
		// No orientation sensor is registered in this test, so no connection opens.
		assertFalse(GameLoop.m_bAccelerometerOpen);
	}

	@Test
	public void pauseStopsTheLoopUnlessHeldOffAndTheReturningSurfaceRestartsIt() throws Exception
	{
		game = Game.start();
		// surfaceChanged takes the screen size from its width and height arguments.
		GameLoop._rSurface.surfaceChanged(null, 0, 200, 300);
		assertEquals(200, GameLoop.iScreenWidth_);
		assertEquals(300, GameLoop.iScreenHeight_);
		Thread loop = runningLoop(GameLoop.m_pLoopThread);

		// With a pause delay of 1000, pausing leaves the loop thread alive. With 0, pausing stops
		// it.
		GameLoop.sAppLowFPSPauseDelay_ = 1000;
		game.pause();
		assertTrue(loop.isAlive());
		game.resume();
		GameLoop.sAppLowFPSPauseDelay_ = 0;
		game.pause();
		assertFalse(loop.isAlive());

		game.resume();
		// Back before it can be drawn on: no canvas to lock, nothing painted
		GameLoop._rSurface.surfaceCreated(GameLoop._rSurface.getHolder());
		GameLoop._rSurface.repaint();
		// Only the size change starts a new loop thread. runningLoop(loop) waits for one that is
		// not the old one.
		GameLoop._rSurface.surfaceChanged(null, 0, 320, 470);
		runningLoop(loop);
	}

	@Test
	public void analyticsGetTheSessionsDeviceStatsLaunchBucketAndDrmChecks() throws Exception
	{
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// An APK under /data/app-private/ is logged as "Valid DRM".
		shadowOf(pm).getInternalMutablePackageInfo("com.syravan.Learn2Fly").applicationInfo.sourceDir = "/data/app-private/com.syravan.Learn2Fly-1.apk";
		PackageInfo signed = new PackageInfo();
		signed.packageName = "com.syravan." + "harvestmoon";
		// class_hash is expected to be the CRC32 of this signature's character bytes, computed
		// below for comparison.
		signed.signatures = new Signature[] { new Signature("0102") };
		signed.applicationInfo = new ApplicationInfo();
		signed.applicationInfo.sourceDir = "/data/app/other.apk";
		shadowOf(pm).installPackage(signed);
		// A launch count of 10 falls in the "=>10 and <=100" bucket.
		RuntimeEnvironment.getApplication().getSharedPreferences("DRM 1", 0).edit().putInt("appLaunch", 10).commit();
		game = Game.start();
		// Pausing and stopping ends the session, which logs "session end".
		game.pause().stop();
		game = null;
		CRC32 crc = new CRC32();
		crc.update("0102".getBytes());
		List<String> log = ShadowLog.getLogsForTag("FlurryAgent").stream().map(item -> item.msg).collect(Collectors.toList());
		assertTrue(log.contains("session start: Learn2Fly"));
		assertTrue(log.contains("event device_stats_model {device_model: =" + android.os.Build.MODEL + "}"));
		// Exactly four device_stats_ events are logged.
		assertEquals(4, log.stream().filter(msg -> msg.startsWith("event device_stats_")).count());
		assertTrue(log.contains("event app_launched:  {app_launched: =>10 and <=100}"));
		assertTrue(log.contains("event package_path_drm_check {DRM_CHECK=Valid DRM}"));
		assertTrue(log.contains("event signature_drm_check {class_hash=" + crc.getValue() + "}"));
		assertTrue(log.contains("session end: Learn2Fly"));
	}
}
