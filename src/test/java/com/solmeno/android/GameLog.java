package com.solmeno.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The log lines of a tag; heard() is what the game hears, "UnityTools.method message".
 */
final class GameLog 
{
	static List<String> heard()
	{
		return heard("Unity");
	}

	static List<String> heard(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Runs the main looper until the game hears method, for answers that come from another thread;
	 * returns the message, or null after about five seconds.
	 */
	static String await(String method) throws InterruptedException
	{
		String prefix = "UnityTools." + method + " ";
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (String line : heard())
			{
				if (line.startsWith(prefix))
				{
					return line.substring(prefix.length());
				}
			}
			Thread.sleep(10);
		}
		return null;
	}
}
