// A stand-in for Google Play Games' player, not the sign-in service itself.
package com.google.android.gms.games;

import android.net.Uri;

public class Player
{
	final String displayName;

	final Uri iconImageUri;

	public Player(String displayName, Uri iconImageUri)
	{
		this.displayName = displayName;
		this.iconImageUri = iconImageUri;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public Uri getIconImageUri()
	{
		return iconImageUri;
	}
}
