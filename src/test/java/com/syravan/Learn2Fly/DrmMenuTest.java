/*
 * Checks the licence screen's three outcomes. A run still within the grace count starts the game
 * and raises the stored count. A run past it with no licence answer shows the network message and
 * stays open. An answer starts the game or the buy screen, depending on where the package's APK is
 * installed. The first two tests go through Game.licence, which stores the number of grace runs in
 * the "DRM 1" preferences before building the activity.
 */
package com.syravan.Learn2Fly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrmMenuTest
{
	@Test
	public void graceRunStartsTheGameAndIsCounted() throws Exception
	{
		DrmMenu menu = Game.licence(2);
		assertTrue(menu.textview.getText().toString().startsWith("Verifying Digital Rights Management"));
		assertEquals(View.VISIBLE, menu.progress.getVisibility());
		assertEquals(Learn2Fly.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
		// Seeded with 2, the stored count reads 3 after this run, the value the second test starts
		// from.
		assertEquals(3, menu.getSharedPreferences("DRM 1", 0).getInt("drm_grace_run", 0));
	}

	@Test
	public void pastTheGraceRunsNoAnswerShowsTheNetworkErrorAndStays() throws Exception
	{
		DrmMenu menu = Game.licence(3);
		assertTrue(menu.textview.getText().toString().startsWith("Please make sure"));
		assertEquals(View.GONE, menu.progress.getVisibility());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
		// The count stays at 3 here because this run started no game.
		assertEquals(3, GameLoop.drmGraceRun);
	}

	@Test
	public void anAnswerStartsTheGameOnlyWhenTheInstallPathHoldsIt()
	{
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// An APK under /data/app-private/ matches the first validatePath prefix. It does not match
		// "/data/app/", because "app-private" differs from "app/" at the fourth letter, so the
		// second call leads to BuyScreen.
		shadowOf(pm).getInternalMutablePackageInfo("com.syravan.Learn2Fly").applicationInfo.sourceDir = "/data/app-private/com.syravan.Learn2Fly-1.apk";
		DrmMenu menu = Robolectric.buildActivity(DrmMenu.class).get();
		menu.validatePath("/data/app-private/");
		assertEquals(Learn2Fly.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.validatePath("/data/app/");
		assertEquals(BuyScreen.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
