package com.syravan.Learn2Fly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The README's start, not a test: runs the app under Robolectric as a launcher and a device
 * would. It starts DrmMenu (-Dlaunches times), follows the activity that it starts, gives the
 * game's Canvas a surface backed by a Bitmap, runs the loop for -Dseconds while its clock keeps
 * pace, and sends the -Dinput events, each "SECONDS:EVENT": +KEY / -KEY (a KeyEvent name without
 * KEYCODE_, pressed / released), down@X,Y / move@X,Y / up@X,Y (touches), tilt@DEG (an orientation
 * reading of that pitch), roll@DX,DY / press / release (the trackball), size@W,H (the surface's new
 * size), pause, resume, recreate, shot (writes the frame). It prints the log, each sound and
 * vibration as it goes, and the process's end when the app ends it; it writes the last frame.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/** The device's screen: the game draws into a Bitmap. */
	static class Screen extends ShadowSurfaceView.FakeSurfaceHolder
	{
		final ReentrantLock lock = new ReentrantLock();
		final Bitmap bitmap;

		Screen(int width, int height)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public android.graphics.Canvas lockCanvas()
		{
			lock.lock();
			return new android.graphics.Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(android.graphics.Canvas canvas)
		{
			lock.unlock();
		}

		String write(String name) throws Exception
		{
			String path = "target/" + name + ".png";
			lock.lock();
			try (FileOutputStream out = new FileOutputStream(path))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally
			{
				lock.unlock();
			}
			return path;
		}
	}

	/** The app's System.exit, stopped and reported by the start. */
	static class Exit extends SecurityException
	{
		Exit(int status)
		{
			super("exit " + status);
		}
	}

	/** Turns the app's System.exit into an Exit thrown at its caller; returns the manager to put back. */
	static SecurityManager catchExit()
	{
		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new Exit(status);
			}
		});
		return system;
	}

	Screen screen;
	Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	SoundPool pool;
	int[] heard;
	boolean vibrating;

	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Intent next = null;
		for (int i = 0; i < Integer.getInteger("launches", 1); i++)
		{
			Activity menu = Robolectric.buildActivity(DrmMenu.class).setup().get();
			TextView text = menu.findViewById(R.id.app_name);
			System.out.println("DrmMenu: " + text.getText());
			for (int t = 0; t < 100 && (next = shadowOf(menu).getNextStartedActivity()) == null && !menu.isFinishing(); t++)
				idle(50);
			idle(50);
			System.out.println("DrmMenu: " + text.getText() + " -> " + (next == null ? "stays" : next.getComponent().getShortClassName()));
		}
		if (next == null)
			return;
		if (next.getComponent().getClassName().equals(BuyScreen.class.getName()))
		{
			Activity buy = Robolectric.buildActivity(BuyScreen.class, next).setup().get();
			idle(5500);
			System.out.println("BuyScreen -> " + shadowOf(buy).getNextStartedActivity() + ", finishing: " + buy.isFinishing());
			return;
		}
		// The device's orientation sensor, there before the game's activity resumes
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
		ActivityController<Learn2Fly> game = Robolectric.buildActivity(Learn2Fly.class, next).setup();
		giveSurface();
		String[] input = System.getProperty("input", "").trim().split("\\s+");
		int seconds = Integer.getInteger("seconds", 20);
		int e = 0;
		SecurityManager system = catchExit();
		try
		{
			for (long ms = 0; ms <= seconds * 1000L; ms += 50)
			{
				for (; e < input.length && input[e].contains(":") && Double.parseDouble(input[e].split(":")[0]) * 1000 <= ms; e++)
					send(input[e].substring(input[e].indexOf(':') + 1), game, ms);
				Thread.sleep(50);
				idle(50);
				listen(ms);
			}
		} catch (Exit exit)
		{
			System.out.println("process ended: " + exit.getMessage());
		} finally
		{
			System.setSecurityManager(system);
		}
		System.out.println("last frame: " + screen.write("frame"));
		GameLoop.appDestroy();
	}

	void send(String event, ActivityController<Learn2Fly> game, long ms) throws Exception
	{
		System.out.println("input at " + ms + " ms: " + event);
		Canvas surface = GameLoop._rSurface;
		if (event.startsWith("+") || event.startsWith("-"))
		{
			int key = KeyEvent.keyCodeFromString("KEYCODE_" + event.substring(1));
			if (event.startsWith("+"))
				surface.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
			else
				surface.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		} else if (event.startsWith("tilt@"))
		{
			float pitch = Float.parseFloat(event.substring(5));
			SensorManager sensors = (SensorManager) Learn2Fly.getContext().getSystemService(Context.SENSOR_SERVICE);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
					.setValues(new float[] {0, pitch, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		} else if (event.startsWith("roll@") || event.equals("press") || event.equals("release"))
		{
			String[] xy = event.startsWith("roll@") ? event.substring(5).split(",") : new String[] {"0", "0"};
			int action = event.equals("press") ? MotionEvent.ACTION_DOWN : event.equals("release") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			long now = SystemClock.uptimeMillis();
			surface.onTrackballEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
		} else if (event.startsWith("size@"))
		{
			String[] wh = event.substring(5).split(",");
			screen = new Screen(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
			hold(surface);
			screen.emitSurfaceChanged(PixelFormat.RGBA_8888, screen.bitmap.getWidth(), screen.bitmap.getHeight());
		} else if (event.contains("@"))
		{
			String[] xy = event.substring(event.indexOf('@') + 1).split(",");
			int action = event.startsWith("down") ? MotionEvent.ACTION_DOWN : event.startsWith("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			long now = SystemClock.uptimeMillis();
			surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
		} else if (event.equals("pause"))
		{
			game.pause();
			surface.surfaceDestroyed(screen);
			System.out.println("paused, loop running: " + GameLoop.m_bRunning);
		} else if (event.equals("resume"))
		{
			game.resume();
			giveSurface();
			System.out.println("resumed, loop running: " + GameLoop.m_bRunning);
		} else if (event.equals("recreate"))
		{
			game.recreate();
			giveSurface();
		} else if (event.equals("shot"))
			System.out.println("frame: " + screen.write("frame-" + ms) + ", angle " + GameLoop.m_nCurrentAlpha);
	}

	/** The surface comes (back): created, then changed to the screen's size. */
	void giveSurface() throws Exception
	{
		Canvas surface = GameLoop._rSurface;
		if (screen == null)
			screen = new Screen(surface.getCanvasWidth(), surface.getCanvasHeight());
		hold(surface);
		surface.surfaceCreated(screen);
		screen.emitSurfaceChanged(PixelFormat.RGBA_8888, screen.bitmap.getWidth(), screen.bitmap.getHeight());
	}

	/** The game's Canvas draws into the screen and hears its changes. */
	void hold(Canvas surface) throws Exception
	{
		ShadowSurfaceView shadow = Shadow.extract(surface);
		Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
		holder.setAccessible(true);
		holder.set(shadow, screen);
		screen.addCallback(surface);
	}

	/** The speaker and the vibrator: prints each sound played and each vibration begun since the last step. */
	void listen(long ms)
	{
		if (GameLoop.m_pSoundPool != pool)
		{
			pool = GameLoop.m_pSoundPool;
			heard = new int[GameLoop.SOUNDS];
		}
		for (int n = 0; pool != null && n < heard.length; n++)
			try
			{
				for (int played = shadowOf(pool).getResourcePlaybacks(R.raw.a00 + n).size(); heard[n] < played; heard[n]++)
					System.out.println(String.format("sound a%02d at %d ms", n, ms));
			} catch (ConcurrentModificationException playing)
			{
				// the loop plays one just now: it is heard at the next step
			}
		ShadowVibrator vibrator = shadowOf((Vibrator) Learn2Fly.getContext().getSystemService(Context.VIBRATOR_SERVICE));
		if (vibrator.isVibrating() && !vibrating)
			System.out.println("vibrate " + vibrator.getMilliseconds() + " ms at " + ms + " ms");
		vibrating = vibrator.isVibrating();
	}

	static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
