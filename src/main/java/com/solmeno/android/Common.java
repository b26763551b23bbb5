package com.solmeno.android;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Common 
{
	/**
	 * The activity that Unity runs in.
	 */
	static Activity getUnityActivity()
	{
		return UnityPlayer.currentActivity;
	}
}
