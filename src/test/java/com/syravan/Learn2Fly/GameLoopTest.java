/*
 * Drives the running game's surface, loop and input. @Before calls Game.start, which leaves the
 * game loaded but with its loop paused, so the GameLoop statics can be read and set without a
 * frame running at the same time. @After calls Game.stop so the next test starts a fresh game. The
 * tests cover the loading screen and its thread, sound ids mapped to raw files with vibration,
 * keys and the trackball feeding the action bitfield m_nInputsPool, touch zones, and Back ending
 * the process.
 */
package com.syravan.Learn2Fly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameLoopTest
{
	ActivityController<Learn2Fly> game;
	Canvas surface;

	@Before
	public void start() throws Exception
	{
		game = Game.start();
		surface = GameLoop._rSurface;
	}

	@After
	public void stop()
	{
		Game.stop(game);
	}

	static KeyEvent key(int action, int code)
	{
		return new KeyEvent(action, code);
	}

	static MotionEvent motion(int action, float x, float y)
	{
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void theLoadingScreenShowsProgressAndVersionAndStopsWhenLoadingEnds() throws Exception
	{
		// Once loading has ended, the loading frame counter is still the same 300 ms later, so the
		// loading screen thread has stopped.
		int frames = GameLoop.m_nLoadingFrame;
		assertTrue(frames > 0);
		assertEquals(GameLoop.GS_SPLASH, GameLoop.m_nGameState);
		Thread.sleep(300);
		assertEquals(frames, GameLoop.m_nLoadingFrame);

		// A loader told to stop before it runs ends as soon as it runs
		AppLoadingScreenThread loader = new AppLoadingScreenThread(GameLoop.rAppGameLoopInstance_);
		// Each join has a time limit, so a thread that hangs makes the isAlive checks fail instead
		// of blocking the test run.
		Thread stopper = new Thread(loader::stop);
		stopper.start();
		stopper.join(100);
		Thread runner = new Thread(loader);
		runner.start();
		runner.join(1000);
		stopper.join(1000);
		assertFalse(runner.isAlive());
		assertFalse(stopper.isAlive());

		List<String> text = new ArrayList<String>();
		// This Graphics records each string passed to drawString instead of drawing it, so the
		// text that paint produces can be compared exactly.
		Graphics g = new Graphics(new android.graphics.Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)))
		{
			@Override
			public void drawString(String str, int x, int y, int anchor)
			{
				text.add(str);
			}
		};
		// Forcing GS_LOADING at loading frame 2 makes paint draw "Loading.." followed by the
		// version string.
		GameLoop.m_nGameState = GameLoop.GS_LOADING;
		GameLoop.m_nLoadingFrame = 2;
		GameLoop.rAppGameLoopInstance_.paint(g);
		assertEquals(List.of("Loading..", "v1.0.0"), text);
	}

	@Test
	public void soundIdsPlayTheirRawFileAndVibrateForTheirTime()
	{
		// The ids map to raw files by their low part: 0x2003 plays a03 and not a04, and 0x200A,
		// which is 10, plays a10.
		GameLoop.playSound(0x2003, 1);
		assertTrue(shadowOf(GameLoop.m_pSoundPool).wasResourcePlayed(R.raw.a03));
		assertFalse(shadowOf(GameLoop.m_pSoundPool).wasResourcePlayed(R.raw.a04));
		GameLoop.vibrateSound(0x200A, 1, 300);
		assertTrue(shadowOf(GameLoop.m_pSoundPool).wasResourcePlayed(R.raw.a10));
		assertEquals(300, shadowOf((Vibrator)game.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void keysAndTheTrackballReachTheGameButVolumeKeysDoNot()
	{
		// Returning false for volume keys leaves them to the system, and they set no key hit in
		// the game.
		assertFalse(surface.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(GameLoop.m_bKeyHit);
		assertTrue(surface.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
		assertTrue(GameLoop.m_bKeyHit);
		assertTrue(GameLoop.isAction(GameLoop.ACTION_DOWN));
		assertTrue(surface.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));
		assertFalse(GameLoop.isAction(GameLoop.ACTION_DOWN));

		// A trackball move with negative y presses ACTION_UP, releasing the ball clears the whole
		// pool, and pressing it presses ACTION_FIRE.
		surface.onTrackballEvent(motion(MotionEvent.ACTION_MOVE, 0, -1));
		assertTrue(GameLoop.isAction(GameLoop.ACTION_UP));
		surface.onTrackballEvent(motion(MotionEvent.ACTION_UP, 0, 0));
		assertEquals(0, GameLoop.m_nInputsPool);
		surface.onTrackballEvent(motion(MotionEvent.ACTION_DOWN, 0, 0));
		assertTrue(GameLoop.isAction(GameLoop.ACTION_FIRE));
	}

	@Test
	public void touchesPressTheActionOfTheErgoProfileZoneUnderTheFinger()
	{
		DisplayMetrics screen = game.get().getResources().getDisplayMetrics();
		int w = screen.widthPixels;
		int h = screen.heightPixels;
		TouchZone fire = GameLoop.m_pTouchZones[GameLoop.ACTION_FIRE];
		// The fire zone covers the right half of the screen at full height: it starts at x = w/2
		// and is w/2 wide.
		assertArrayEquals(new int[] { w / 2, 0, w / 2, h }, new int[] { fire.x, fire.y, fire.width, fire.height });

		surface.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, w * 3 / 4, h / 2));
		assertTrue(GameLoop.m_bKeyHit);
		assertEquals(1 << GameLoop.ACTION_FIRE, GameLoop.m_nInputsPool);
		// Moving into the lower-left zone leaves only ACTION_DOWN set, so a move replaces the
		// pressed action rather than adding to it.
		surface.dispatchTouchEvent(motion(MotionEvent.ACTION_MOVE, w / 4, h * 3 / 4));
		assertEquals(1 << GameLoop.ACTION_DOWN, GameLoop.m_nInputsPool);
		surface.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, w / 4, h * 3 / 4));
		assertEquals(0, GameLoop.m_nInputsPool);
	}

	@Test
	public void backEndsTheGameAndTheProcess()
	{
		// The previous SecurityManager is kept and restored in finally. In between, System.exit
		// arrives as a SecurityException whose message carries the exit status.
		SecurityManager system = Start.catchExit();
		try
		{
			surface.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the process goes on");
		} catch (SecurityException exit)
		{
			assertEquals("exit 0", exit.getMessage());
		} finally
		{
			System.setSecurityManager(system);
		}
		// After Back the sound pool has been released and the loop's running flag cleared.
		assertNull(GameLoop.m_pSoundPool);
		assertFalse(GameLoop.m_bRunning);
	}
}
