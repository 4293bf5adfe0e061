package com.syravan.Learn2Fly;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the app as a user does, behind its licence check, and drives the game as its loop does.
 */
final class Game
{
	/** Launches DrmMenu with this many grace runs used and waits for the licence check's end. */
	static DrmMenu licence(int nGraceRuns) throws InterruptedException
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("DRM 1", 0).edit().putInt("drm_grace_run", nGraceRuns).commit();
		DrmMenu menu = Robolectric.buildActivity(DrmMenu.class).setup().get();
		for (int i = 0; i < 400 && shadowOf(menu).peekNextStartedActivity() == null && menu.progress.getVisibility() == View.VISIBLE; i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return menu;
	}

	/** Starts Learn2Fly as the licence check's first grace run does. */
	static ActivityController<Learn2Fly> launch() throws InterruptedException
	{
		Learn2Fly.rGameLoop_ = null;
		GameLoop.m_pLoopThread = null;
		GameLoop.m_bLoaded = false;
		GameLoop.sAppLowFPSPauseDelay_ = 0;
		return Robolectric.buildActivity(Learn2Fly.class, shadowOf(licence(0)).getNextStartedActivity()).setup();
	}

	/**
	 * Launches the game and waits for its first run to load; the loop is then stopped, so that a
	 * test runs GameLoop.update() itself, a frame at a time, as the loop does.
	 */
	static ActivityController<Learn2Fly> start() throws InterruptedException
	{
		ActivityController<Learn2Fly> game = launch();
		for (int i = 0; i < 500 && !GameLoop.m_bLoaded; i++)
			Thread.sleep(10);
		GameLoop.appPause();
		return game;
	}

	static void stop(ActivityController<Learn2Fly> game)
	{
		if (game != null)
			game.pause();
		GameLoop.appDestroy();
	}

	static void frames(int n)
	{
		for (int i = 0; i < n; i++)
			GameLoop.update();
	}

	/** Runs frames until the condition holds, and returns how many. */
	static int framesUntil(BooleanSupplier condition)
	{
		for (int n = 0; n < 2000; n++)
		{
			if (condition.getAsBoolean())
				return n;
			frames(1);
		}
		fail("never reached");
		return 0;
	}
}
