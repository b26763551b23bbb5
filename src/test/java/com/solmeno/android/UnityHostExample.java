package com.solmeno.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: it plays the Unity game's part; what the game hears shows as the "Unity" log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample 
{
	@Test
	public void playTheGame() throws Exception
	{
		ShadowLog.stream = System.out;

		SolmenoNativeActivity activity = Robolectric.buildActivity(SolmenoNativeActivity.class).setup().get();

		// The signed-in player of the Play Games stand-in, with a small icon.
		File icon = new File(activity.getCacheDir(), "player-icon.png");
		try (FileOutputStream out = new FileOutputStream(icon))
		{
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Games.Players.currentPlayer = new Player("Example Player", Uri.fromFile(icon));

		GooglePlayServices games = GooglePlayServices.getInstance();
		games.signInUser();
		shadowOf(Looper.getMainLooper()).idle();
		games.showLeaderboardsUI("example_leaderboard");
		games.submitScore("example_leaderboard", 1200);
		games.unlockAchievement("example_achievement");
		games.showAchievementsUI();
		games.requestAvatar256();

		IABServices billing = IABServices.getInstance();
		billing.initialize("PUBLIC_KEY_FROM_THE_PLAY_CONSOLE");
		shadowOf(Looper.getMainLooper()).idle();
		billing.buyProduct("android.test.purchased");

		// The avatar comes from a background thread, then the main thread.
		GameLog.await("PlayerAvatarReceived");
	}
}
