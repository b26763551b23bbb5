package com.solmeno.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ShareTools 
{
	/**
	 * SolmenoNativeActivity hands over the results of request code 120, the shares that the game
	 * starts. Unity hears "1" when the share finished with RESULT_OK, else "0".
	 */
	static void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		log("Share finished with result: " + resultCode);
		UnityPlayer.UnitySendMessage("UnityTools", "AndroidShareFinished", (resultCode == Activity.RESULT_OK) ? "1" : "0");
	}
	
	static void log(String message)
	{
		Log.d("ShareTools", "********** " + message);
	}
}
