/*
 * Drives GooglePlayServices from a fresh SolmenoNativeActivity under Robolectric, with a stubbed
 * client that signs in once the main looper runs. The tests cover sign-in through a connection
 * resolution (request code 9002), screens asked for while signed out, scores and achievements sent
 * before sign-in, and the avatar sent to the game as base64 JPEG. Results are read from logs: the
 * "Unity" tag for what the game hears, and the "Games" tag for the calls the stub received.
 */
package com.solmeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesTest 
{
	SolmenoNativeActivity activity;
	GooglePlayServices games;

	@Before
	public void launch()
	{
		// Clearing the singleton makes getInstance build a new one for this test's activity, so no
		// state carries over between tests.
		GooglePlayServices.instance = null;
		activity = Robolectric.buildActivity(SolmenoNativeActivity.class).setup().get();
		games = GooglePlayServices.getInstance();
	}

	void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signInThroughTheResolutionAndItsCancel()
	{
		// Status 4 with a resolution makes the service start the resolution's screen with request
		// code 9002, and a RESULT_OK answer signs the user in once the looper runs.
		games.onConnectionFailed(new ConnectionResult(4, PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
		assertEquals(9002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.onActivityResult(9002, Activity.RESULT_OK, null);
		idle();
		assertTrue(games.isUserSignedIn());

		// Result 10001 for request code 35, the screens' code, leaves the user signed out.
		activity.onActivityResult(35, 10001, null);
		assertFalse(games.isUserSignedIn());
		// The leaderboard asked for while signed out waits; cancelling the resolution tells the
		// game GooglePlayConnectUserCancelled 1, and the waiting screen never opens.
		games.showLeaderboardsUI("lb");
		activity.onActivityResult(9002, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(Arrays.asList("UnityTools.GooglePlayConnectUserCancelled 1"), GameLog.heard());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void screensAskedForWhileSignedOutOpenOnceSignedInOnlyTheLast()
	{
		games.showLeaderboardsUI("lb");
		// Nothing opens at once; after the looper runs, the screen opens with code 35 and the
		// leaderboard id.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		idle();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(35, screen.requestCode);
		assertEquals("lb", screen.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));

		// After a disconnect two screens are asked for, and only the achievements screen, the last
		// one asked for, opens once signed in again.
		games.gamesClient.disconnect();
		games.showLeaderboardsUI();
		games.showAchievementsUI();
		idle();
		assertEquals(Games.Achievements.getAchievementsIntent(null).getAction(), shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void scoresAndAchievementsAreDroppedWhileSignedOut()
	{
		// These two calls come before sign-in and never reach the stub's "Games" log; only the
		// pair after the idle does.
		games.submitScore("lb", 10);
		games.unlockAchievement("first");
		games.signInUser();
		idle();
		games.submitScore("lb", 20);
		games.unlockAchievement("second");

		assertEquals(Arrays.asList("submitScore lb 20", "unlock second"), GameLog.heard("Games"));
	}

	@Test
	public void avatarIsTheNameThenA256JpegOrEmptyWithoutIcon() throws Exception
	{
		File icon = new File(activity.getCacheDir(), "icon.png");
		try (FileOutputStream out = new FileOutputStream(icon))
		{
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The icon is a 300 by 200 PNG in the cache, and the avatar must still come back as a 256
		// by 256 JPEG.
		Games.Players.currentPlayer = new Player("Ana", Uri.fromFile(icon));
		games.signInUser();
		games.requestAvatar256();

		byte[] jpeg = Base64.decode(GameLog.await("PlayerAvatarReceived"), Base64.DEFAULT);
		assertEquals("UnityTools.PlayerNameReceived Ana", GameLog.heard().get(0));
		// Bytes 0 and 1 read little-endian as 0xD8FF are FF D8, the start-of-image marker that
		// begins every JPEG.
		assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | (jpeg[0] & 0xFF));
		Bitmap avatar = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(256, avatar.getWidth());
		assertEquals(256, avatar.getHeight());

		ShadowLog.clear();
		// A player without an icon gets an empty message rather than no answer.
		Games.Players.currentPlayer = new Player("Ana", null);
		games.requestAvatar256();
		assertEquals("", GameLog.await("PlayerAvatarReceived"));
	}

	@Test
	public void avatarStopsWaitingWhenNoSignInIsUnderWay() throws Exception
	{
		// With no sign-in under way, the avatar request answers empty instead of waiting, and a
		// later sign-in does not report the name for that old request.
		Games.Players.currentPlayer = new Player("Ana", null);
		games.requestAvatar256();
		assertEquals("", GameLog.await("PlayerAvatarReceived"));
		Thread.sleep(100);
		games.signInUser();
		assertNull(GameLog.await("PlayerNameReceived"));
	}
}
