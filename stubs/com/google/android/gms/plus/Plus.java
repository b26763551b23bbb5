// A stand-in for Google+ in Google Play services: only the API that the client is built with.
package com.google.android.gms.plus;

public final class Plus
{
	public static final Object API = new Object();
}
