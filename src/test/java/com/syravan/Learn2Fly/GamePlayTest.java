/*
 * Plays the game frame by frame. It covers the splash and intro cinematic, the walk to the ramp,
 * the slide down it, flight with steering, thrust and clouds, and the touch on the water that
 * either bounces or dives and leads to the outro. Game.start leaves the loop paused, so
 * Game.frames runs GameLoop.update on the test thread and frame counts are exact. The helpers jump
 * into a game sub-state or place the penguin directly, so each test begins at its own stage.
 */
package com.syravan.Learn2Fly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest
{
	ActivityController<Learn2Fly> game;

	@Before
	public void start() throws Exception
	{
		game = Game.start();
	}

	@After
	public void stop()
	{
		Game.stop(game);
	}

	static ShadowSoundPool sounds()
	{
		return shadowOf(GameLoop.m_pSoundPool);
	}

	static void press(int key)
	{
		// keyPressed goes to the game instance directly, without passing through the surface's key
		// handling.
		GameLoop.rAppGameLoopInstance_.keyPressed(key);
	}

	/** In flight, high above the water. */
	static GameObject fly()
	{
		GameLoop.setGameSubState(0);
		GameLoop.setGameSubState(2);
		// In fixed point, a Y of 100000 is far above the water, compared with the 100 that
		// touchWater uses, so no frame in the flight tests reaches the water.
		GameLoop.m_Penguin.setPosition(0, 100000);
		return GameLoop.m_Penguin;
	}

	/** A key on a cinematic starts a flight on the mountain top. */
	static void aKeyStartsAFlight(int key)
	{
		press(key);
		// The key takes effect on the next update, so one frame is needed before the state
		// changes.
		Game.frames(1);
		assertEquals(GameLoop.GS_GAME, GameLoop.m_nGameState);
		assertEquals(GameObject.STATE_INTRO, GameLoop.m_Penguin.m_nState);
	}

	/** Flies into the water, from just above it, at this angle and speed. */
	static GameObject touchWater(int nAlpha, int nSpeed)
	{
		GameObject penguin = GameLoop.m_Penguin;
		// Starting from Y 100 in FLY, one frame at the given angle and speed crosses the water
		// line. Speeds are fixed point with 10 fractional bits, so 20 << 10 means 20.
		penguin.setState(GameObject.STATE_FLY);
		penguin.m_nY = 100;
		GameLoop.m_nCurrentAlpha = nAlpha;
		GameLoop.m_nSpeed = nSpeed;
		Game.frames(1);
		return penguin;
	}

	@Test
	public void theSplashPlaysItsSoundAtFrame18ThenTheIntroCinematicGivesWayToAKey()
	{
		assertEquals(GameObject.TYPE_SPLASH, GameLoop.m_pScreen.m_nType);
		// The sound has not played at frame 17 but has two frames later, so it fires on reaching
		// frame 18.
		Game.framesUntil(() -> GameLoop.m_pScreen.m_nAnimFrame == 17);
		assertFalse(sounds().wasResourcePlayed(R.raw.a10));
		Game.frames(2);
		assertTrue(sounds().wasResourcePlayed(R.raw.a10));
		Game.framesUntil(() -> GameLoop.m_nGameState != GameLoop.GS_SPLASH);
		assertEquals(GameObject.TYPE_INTRO_CINEMATIC, GameLoop.m_pScreen.m_nType);
		// Ten frames later the state is still GS_INTRO, so the cinematic waits for a key and does
		// not time out.
		Game.frames(10);
		assertEquals(GameLoop.GS_INTRO, GameLoop.m_nGameState);
		aKeyStartsAFlight(KeyEvent.KEYCODE_DPAD_LEFT);
	}

	@Test
	public void theIntroWalkReachesTheRampStartsTheSnowWhoseSweepLeadsToTheSlide() throws Exception
	{
		GameLoop.setGameSubState(0);
		GameObject penguin = GameLoop.m_Penguin;
		assertEquals(24, penguin.getAnim());
		int x = penguin.m_nX;
		// A walk step waits 50 ms of the clock
		for (int i = 0; i < 400 && penguin.getAnim() == 24; i++)
		{
			Thread.sleep(10);
			Game.frames(1);
		}
		assertEquals(25, penguin.getAnim());
		assertTrue(penguin.m_nX > x);
		assertTrue(sounds().wasResourcePlayed(R.raw.a03));
		assertTrue(GameLoop.m_bSnow);
		// The snow starts at 15/16 of the width and after 8 frames has swept to -w/2 + w/16. On a
		// 320-pixel screen that is from 300 to -140.
		assertEquals(GameLoop.iScreenWidth_ * 15 / 16, GameLoop.m_nSnowX);
		assertEquals(8, Game.framesUntil(() -> GameLoop.m_nGameSubState == 1));
		assertEquals(GameObject.STATE_SLIDE, penguin.m_nState);
		assertEquals(-GameLoop.iScreenWidth_ / 2 + GameLoop.iScreenWidth_ / 16, GameLoop.m_nSnowX);
	}

	@Test
	public void theSlideFollowsTheRampFasterAsItDropsThenLaunchesTheFlight()
	{
		GameLoop.setGameSubState(0);
		GameLoop.setGameSubState(1);
		GameObject penguin = GameLoop.m_Penguin;
		int launches = GameLoop.timesGameLaunched;
		int point = 0;
		Game.frames(1);
		// The speed after the first slide frame is the baseline for the later check that it more
		// than triples.
		int speed = GameLoop.m_nSlideSpeed;
		while (GameLoop.m_nGameSubState == 1)
		{
			Game.frames(1);
			if (GameLoop.m_nGameSubState == 1)
			{
				assertTrue(GameLoop.m_nPointIndex >= point);
				point = GameLoop.m_nPointIndex;
				assertEquals(GameLoop.m_aFrame[point], penguin.getAnim());
				assertEquals(GameLoop.m_aPointX[point] << 10, penguin.m_nX);
				// The shift binds looser than the minus, so this is (slope height - point y) <<
				// 10, measured down from the top of the slope in fixed point.
				assertEquals(GameLoop.getSlopeHeight() - GameLoop.m_aPointY[point] << 10, penguin.m_nY);
			}
		}
		// The slide ends at the last ramp point and launches at an angle of 22. The flight speed
		// is twelve times the slide speed, within 1024, which is one whole unit in fixed point.
		assertEquals(GameLoop.m_aPointX.length - 1, point);
		assertTrue(GameLoop.m_nSlideSpeed > speed * 3);
		assertEquals(GameObject.STATE_FLY, penguin.m_nState);
		assertEquals(launches + 1, GameLoop.timesGameLaunched);
		assertEquals(22, GameLoop.m_nCurrentAlpha);
		assertEquals(GameLoop.m_nSlideSpeed * 12, GameLoop.m_nSpeed, 1024);
	}

	@Test
	public void flightSteersWithinItsLimitsByKeyOrTiltAndTheCameraFollows()
	{
		GameObject penguin = fly();
		press(KeyEvent.KEYCODE_DPAD_UP);
		// Forty frames of UP reach the 90 limit. Going from 90 to the -90 limit needs the longer
		// run of 70 frames.
		Game.frames(40);
		assertEquals(90, GameLoop.m_nCurrentAlpha);
		GameLoop.inpCleanInputsPool();
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		Game.frames(70);
		assertEquals(-90, GameLoop.m_nCurrentAlpha);
		assertEquals(22, penguin.getAnim());
		GameLoop.inpCleanInputsPool();
		// A tilt of 20 brings the angle to -60 within 10 frames, and a tilt of 5 leaves it
		// unchanged.
		GameLoop.m_nTilt = 20;
		Game.frames(10);
		assertEquals(-60, GameLoop.m_nCurrentAlpha);
		GameLoop.m_nTilt = 5;
		Game.frames(1);
		assertEquals(-60, GameLoop.m_nCurrentAlpha);
		// The camera keeps the penguin about a third of the screen from its left edge, within
		// eight frames' travel.
		assertTrue(Math.abs(penguin.m_nX - GameLoop.iScreenWidth_ * 1024 / 3 - GameLoop.m_nCameraX) < 8 * GameLoop.m_nSpeed);
	}

	@Test
	public void thrustPushesWhileFireIsHeldAndTheFuelLasts()
	{
		fly();
		GameLoop.m_nCurrentAlpha = 0;
		int speed = GameLoop.m_nSpeed;
		// With no thrust, level flight loses speed each frame.
		Game.frames(1);
		assertTrue(GameLoop.m_nSpeed < speed);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		speed = GameLoop.m_nSpeed;
		Game.frames(1);
		assertTrue(GameLoop.m_bIsThrustOn);
		assertTrue(GameLoop.m_nSpeed > speed);
		// Thrust has lasted FUEL frames here (1 + FUEL - 1) and is still on, then goes off on the
		// next frame.
		Game.frames(GameLoop.FUEL - 1);
		assertTrue(GameLoop.m_bIsThrustOn);
		Game.frames(1);
		assertFalse(GameLoop.m_bIsThrustOn);
	}

	@Test
	public void cloudsComeInAtTheRightAndAreRemovedPastTheLeft()
	{
		fly();
		Game.framesUntil(() -> !GameLoop.m_vObjects.isEmpty());
		GameObject cloud = GameLoop.m_vObjects.firstElement();
		assertEquals(GameObject.TYPE_CLOUD, cloud.m_nType);
		// A cloud appears at least width - 2 pixels ahead of the camera, in fixed point, so it
		// enters at the right edge. Its x is the camera x plus that distance, which shrinks each
		// frame.
		assertTrue(cloud.m_nDistanceX >= (GameLoop.iScreenWidth_ - 2) << 10);
		int distance = cloud.m_nDistanceX;
		Game.frames(1);
		assertTrue(cloud.m_nDistanceX < distance);
		assertEquals(GameLoop.m_nCameraX + cloud.m_nDistanceX, cloud.m_nX);
		Game.framesUntil(() -> cloud.m_bDestroy);
		assertFalse(GameLoop.m_vObjects.contains(cloud));
	}

	@Test
	public void aShallowFastTouchBouncesAndVibrates()
	{
		fly();
		// At a shallow -10 and speed 20 the penguin bounces: its angle turns positive, a06 plays
		// and the phone vibrates for 300 ms.
		GameObject penguin = touchWater(-10, 20 << 10);
		assertEquals(GameObject.STATE_BOUNCE, penguin.m_nState);
		assertTrue(GameLoop.m_nCurrentAlpha > 0);
		assertTrue(sounds().wasResourcePlayed(R.raw.a06));
		assertEquals(300, shadowOf((Vibrator)game.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Game.frames(1);
		assertTrue(penguin.m_nY > 0);
	}

	@Test
	public void aSteepOrSlowTouchDivesRisesStopsAndTheOutroLeadsToTheNextFlight()
	{
		fly();
		// Both the same shallow angle at speed 4 and a steep -60 at speed 20 dive, so speed and
		// angle each decide between bounce and dive.
		assertEquals(GameObject.STATE_DIVE, touchWater(-10, 4 << 10).m_nState);
		GameObject penguin = touchWater(-60, 20 << 10);
		assertEquals(GameObject.STATE_DIVE, penguin.m_nState);
		Game.frames(1);
		assertTrue(penguin.m_nY < 0);
		Game.framesUntil(() -> GameLoop.m_vObjects.stream().anyMatch(o -> o.m_nType == GameObject.TYPE_WATER_BUBBLE));
		Game.framesUntil(() -> penguin.m_nState == GameObject.STATE_RISE);
		Game.framesUntil(() -> penguin.m_nState == GameObject.STATE_STOP);
		assertTrue(GameLoop.m_vObjects.stream().anyMatch(o -> o.m_nType == GameObject.TYPE_WATER));
		Game.frames(3);
		// After stopping, the penguin still moves off zero, then the outro begins exactly 42
		// frames later.
		assertTrue(penguin.m_nY != 0);
		assertEquals(42, Game.framesUntil(() -> GameLoop.m_nGameState == GameLoop.GS_OUTRO));
		assertEquals(GameObject.TYPE_OUTRO_CINEMATIC, GameLoop.m_pScreen.m_nType);
		// After 100 frames the outro is still showing, so it waits for a key. The key then builds
		// a new penguin object.
		Game.frames(100);
		assertEquals(GameLoop.GS_OUTRO, GameLoop.m_nGameState);
		aKeyStartsAFlight(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNotSame(penguin, GameLoop.m_Penguin);
	}
}
