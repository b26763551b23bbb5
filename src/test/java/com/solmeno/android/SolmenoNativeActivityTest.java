/*
 * Checks two things SolmenoNativeActivity does after a Robolectric launch: it keeps the content
 * view in sticky immersive mode, and it passes results for request code 120 to the game as
 * AndroidShareFinished.
 */
package com.solmeno.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SolmenoNativeActivityTest 
{
	/**
	 * The six flags of sticky immersive full screen; tests mask with them so that any other
	 * visibility bits do not matter.
	 */
	static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Test
	public void launchHidesTheSystemBarsAndHidesThemAgainWhenTheyComeBack()
	{
		SolmenoNativeActivity activity = Robolectric.buildActivity(SolmenoNativeActivity.class).setup().get();
		View content = activity.findViewById(android.R.id.content);
		assertEquals(IMMERSIVE, content.getSystemUiVisibility() & IMMERSIVE);

		content.setSystemUiVisibility(0);
		// Clearing the flags and dispatching the change stands in for the bars coming back, and
		// the activity must set the flags again.
		content.dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, content.getSystemUiVisibility() & IMMERSIVE);
	}

	@Test
	public void shareResultReachesTheGame()
	{
		SolmenoNativeActivity activity = Robolectric.buildActivity(SolmenoNativeActivity.class).setup().get();
		activity.onActivityResult(120, Activity.RESULT_OK, null);
		activity.onActivityResult(120, Activity.RESULT_CANCELED, null);

		assertEquals(Arrays.asList("UnityTools.AndroidShareFinished 1", "UnityTools.AndroidShareFinished 0"), GameLog.heard());
	}
}
