package com.syravan.Learn2Fly;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.fail;

/**
 * Starts the game as Learn2Fly.onCreate does and waits for its first run to load; the loop is
 * then stopped, so that a test runs GameLoop.update() itself, a frame at a time, as the loop does.
 */
final class Game
{
	static ActivityController<Learn2Fly> start() throws InterruptedException
	{
		Learn2Fly.rCanvas_ = null;
		GameLoop.m_bLoaded = false;
		GameLoop.sAppLowFPSPauseDelay_ = 0;
		ActivityController<Learn2Fly> game = Robolectric.buildActivity(Learn2Fly.class).setup();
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
