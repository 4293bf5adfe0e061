/*
 * Runs BuyScreen under Robolectric and checks its two ways out: a delayed market search launched
 * by the screen itself, and finishing on Back or on being paused. Every check goes through the
 * activity's shadow or its finishing flag.
 */
package com.syravan.Learn2Fly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BuyScreenTest
{
	@Test
	public void opensTheMarketSearchAfterFiveSecondsAndFinishes() throws Exception
	{
		BuyScreen buy = Robolectric.buildActivity(BuyScreen.class).setup().get();
		ViewGroup content = buy.findViewById(android.R.id.content);
		assertEquals("Learn2Fly", ((TextView)content.getChildAt(0)).getText().toString());
		// The two sleeps straddle the five-second mark: at 4.5 s no activity has started yet, and
		// by 6 s the market intent has.
		Thread.sleep(4500);
		assertNull(shadowOf(buy).peekNextStartedActivity());
		Thread.sleep(1500);
		Intent market = shadowOf(buy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Only the scheme and search path are checked, so the query after them can change freely.
		assertEquals("market://search", market.getDataString().substring(0, 15));
		assertTrue(buy.isFinishing());
	}

	@Test
	public void backOrLeavingTheScreenFinishesIt()
	{
		ActivityController<BuyScreen> back = Robolectric.buildActivity(BuyScreen.class).setup();
		assertTrue(back.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(back.get().isFinishing());
		// Pausing a screen that is already finishing must not throw.
		back.pause();
		ActivityController<BuyScreen> left = Robolectric.buildActivity(BuyScreen.class).setup();
		assertFalse(left.get().isFinishing());
		// Without Back, leaving the screen by pausing it is enough to finish it.
		left.pause();
		assertTrue(left.get().isFinishing());
	}
}
