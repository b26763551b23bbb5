// A plain stand-in for Unity's player classes, not Unity itself: the engine is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	/** The activity that the game runs in; UnityPlayerNativeActivity sets it. */
	public static Activity currentActivity;

	/** Where Unity would call the game object's method, this logs the message under the tag "Unity". */
	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + " " + message);
	}
}
