// A stand-in for Google Play services' client, not the sign-in service itself: connect() always signs
// in, answering later on the main thread as the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context)
		{
		}

		/**
		 * The API is ignored here, whereas the real builder records it for the client to connect;
		 * popup gravity and view are dropped too.
		 */
		public Builder addApi(Object api)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener)
		{
			client.callbacks.add(listener);
			return this;
		}

		/** The stand-in never fails to connect. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public Builder setGravityForPopups(int gravity)
		{
			return this;
		}

		public Builder setViewForPopups(View view)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return client;
		}
	}

	final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

	volatile boolean connected = false;

	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				connected = true;
				for (ConnectionCallbacks callback : callbacks)
				{
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect()
	{
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}
}
