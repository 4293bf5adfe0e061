package com.syravan.Learn2Fly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The README's start, not a test: runs the app under Robolectric as a launcher and a device
 * would. It starts DrmMenu (-Dlaunches times), follows the activity that it starts, gives the
 * game's Canvas a surface backed by a Bitmap, runs the loop for -Dseconds while its clock keeps
 * pace, and sends the -Dinput events, each "SECONDS:EVENT": +KEY / -KEY (a KeyEvent name without
 * KEYCODE_, pressed / released), down@X,Y / move@X,Y / up@X,Y (touches), pause, resume, recreate,
 * shot (writes the frame). It prints the log as it goes and writes the last frame.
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

	Screen screen;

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
		ActivityController<Learn2Fly> game = Robolectric.buildActivity(Learn2Fly.class, next).setup();
		giveSurface();
		String[] input = System.getProperty("input", "").trim().split("\\s+");
		int seconds = Integer.getInteger("seconds", 20);
		int e = 0;
		for (long ms = 0; ms <= seconds * 1000L; ms += 50)
		{
			for (; e < input.length && input[e].contains(":") && Double.parseDouble(input[e].split(":")[0]) * 1000 <= ms; e++)
				send(input[e].substring(input[e].indexOf(':') + 1), game, ms);
			Thread.sleep(50);
			idle(50);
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
			System.out.println("frame: " + screen.write("frame-" + ms));
	}

	/** The surface comes (back): created, then changed to the screen's size. */
	void giveSurface() throws Exception
	{
		Canvas surface = GameLoop._rSurface;
		int width = surface.getCanvasWidth();
		int height = surface.getCanvasHeight();
		if (screen == null)
			screen = new Screen(width, height);
		ShadowSurfaceView shadow = Shadow.extract(surface);
		Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
		holder.setAccessible(true);
		holder.set(shadow, screen);
		screen.addCallback(surface);
		surface.surfaceCreated(screen);
		screen.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
	}

	static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
