/*
 * Connects a Unity game to Google Play Games for sign-in, the leaderboard and achievement screens,
 * score and achievement submission, and the player's name and avatar, and reports back through
 * UnityPlayer.UnitySendMessage to the "UnityTools" object. A lazily created singleton holds one
 * GoogleApiClient built against the Unity activity. UI requests made while disconnected start a
 * connect and queue a PAction that onConnected replays. Failures that have a resolution launch it
 * under request code 9002, and the host activity passes that result to the static
 * handleActivityResult, which either retries or abandons sign-in. The signingIn flag is shared
 * with the avatar polling thread so it knows when to stop waiting.
 */
package com.solmeno.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GooglePlayServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener 
{
	static GooglePlayServices instance = null;

	/**
	 * Builds and initializes the shared instance on the first call; later calls return the same
	 * object, so the client is created only once.
	 */
	static GooglePlayServices getInstance()
	{
		if (instance == null)
		{
			instance = new GooglePlayServices();
			instance.initialize();
		}
		return instance;
	}

	/**
	 * Created in initialize; every other method dereferences it, so getInstance must have run
	 * before any of them.
	 */
	GoogleApiClient gamesClient = null;
	
	Activity activity = null;

	final static int RC_REQUEST = 9001;
	
	/**
	 * The null check means repeated calls keep the existing client; popups are anchored at the top
	 * centre of the Unity activity's decor view.
	 */
	void initialize()
	{
		if (gamesClient == null)
		{
	    	activity = Common.getUnityActivity();

			gamesClient = new GoogleApiClient.Builder(activity.getApplicationContext())
			.addApi(Plus.API)
	        .addApi(Games.API)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this) 
	        .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
	        .setViewForPopups(activity.getWindow().getDecorView())
	        .build();

			log("View for popups was set to: " + activity.getWindow().getDecorView().toString());
			log("Initialized");
		}
	}
	
	/**
	 * Deferred calls waiting for a connection; onConnected runs only the most recently added one
	 * and clears the rest, and failure, cancellation or result code 10001 empties it.
	 */
	List<PAction> todoOnLogin = new ArrayList<PAction>();

	/**
	 * True from signInUser until that sign-in fails or is cancelled, or the player signs out.
	 * requestAvatar256 waits only while it holds.
	 */
	volatile boolean signingIn = false;
	
	/**
	 * A call to replay once the client connects.
	 */
	abstract class PAction
	{
		abstract public void execute();
	}
	
    /**
     * The flag is set before connect so the avatar thread keeps waiting; connect returns at once
     * and the outcome arrives in onConnected or onConnectionFailed.
     */
    public void signInUser()
    {
    	log("User signing in");
    	signingIn = true;
    	gamesClient.connect();
    }
    
    public boolean isUserSignedIn()
    {
    	return gamesClient.isConnected();
    }
    
    /**
     * When disconnected, starts sign-in and queues a repeat of this call with the same id, which
     * opens the screen once connected.
     */
    public void showLeaderboardsUI(final String leaderboardId)
    {
    	log("Will show leaderboards UI. Is user signed in? " + (isUserSignedIn() ? "YES" : "NO"));

    	if (!isUserSignedIn())
    	{
    		signInUser();
    		todoOnLogin.add(new PAction() 
    		{
				@Override
				public void execute() {
					showLeaderboardsUI(leaderboardId);
				}
			});
    	}
    	else
    	{
    		// Request code 35 lets handleActivityResult see how this screen was closed.
    		activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gamesClient, leaderboardId), 35);
    	}
    }
    
    public void showLeaderboardsUI()
    {
    	log("Will show leaderboards UI. Is user signed in? " + (isUserSignedIn() ? "YES" : "NO"));
    	
    	if (!isUserSignedIn())
    	{
    		signInUser();
    		todoOnLogin.add(new PAction() 
    		{
				@Override
				public void execute() {
					showLeaderboardsUI();
				}
			});
    	}
    	else
    	{
    		activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gamesClient), 35);
    	}
    }
    
    public void showAchievementsUI()
    {
    	log("Will show achievements UI. Is user signed in? " + (isUserSignedIn() ? "YES" : "NO"));

    	if (!isUserSignedIn())
    	{
			signInUser();
    		todoOnLogin.add(new PAction() 
    		{
				@Override
				public void execute() 
				{
					showAchievementsUI();
				}
			});
    	}
    	else
    	{
    		activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gamesClient), 35);
    	}
    }
    
    /**
     * Unlike the screen methods nothing is queued: while disconnected the unlock is dropped.
     */
    public void unlockAchievement(String achid)
    {
    	if (isUserSignedIn())
    	{
    		Games.Achievements.unlock(gamesClient, achid);
    	}
    }

    /**
     * As with unlocks, a score sent while disconnected is dropped.
     */
    public void submitScore(String lbid, long score)
    {
    	if (isUserSignedIn())
    	{
    		Games.Leaderboards.submitScore(gamesClient, lbid, score);
    	}
    }
    
	/**
	 * If the leaderboards and then the achievements screen were requested before connecting, only
	 * the achievements screen opens here, and both entries are cleared.
	 */
	@Override
	public void onConnected(Bundle arg0)
	{
		log("User is now connected!");
		
		if (!isUserSignedIn())
		{
			signInUser();
		}
		else
		{
			if (todoOnLogin.size() > 0)
			{
				PAction pa = todoOnLogin.get(todoOnLogin.size()-1);
				pa.execute();
				todoOnLogin.clear();
			}
		}
	}

	public void onDisconnected() {
		log("User is now disconnected!");
	}

	/**
	 * The resolution runs under request code 9002 and signingIn stays true meanwhile;
	 * handleActivityResult retries on RESULT_OK and abandons on RESULT_CANCELED.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connres) {

		if (connres.hasResolution())
		{
			log("User connection failed but will start resolution: " + connres.toString());
			
			try 
			{
				connres.startResolutionForResult(activity, 9002);
			}
			catch (IntentSender.SendIntentException e) 
			{
				e.printStackTrace();
				signingIn = false;
			}
		}
		else
		{
			// Nothing can recover this attempt, so queued screens are dropped and the flag is
			// cleared to end the avatar thread's wait.
			todoOnLogin.clear();
			signingIn = false;
			
			log("User connection failed with no resolution: " + connres.toString());
			
		}
	}

	@Override
	public void onConnectionSuspended(int reason) {

		log("User connection is temporarily suspended with reason: " + Integer.toString(reason));
	
	}
	
	/**
	 * Polls on a background thread in 500 ms steps until signed in, then fetches the name and
	 * avatar. It gives up once no sign-in is under way, or when interrupted.
	 */
	public void requestAvatar256()
	{
    	Runnable r = new Runnable() 
    	{
    		@Override
    		public void run()
    		{
    			int tries = 0;
    			
    			while (!isUserSignedIn())
    			{
    				try 
    				{
						Thread.sleep(500);
						tries++;
					} 
    				catch (InterruptedException e) {
    					return;
					}
    				
    				// After the fourth wait (about 2 s) Unity receives an empty avatar message.
    				// Polling then continues only while a sign-in is under way.
    				if (tries == 4)
    				{
						UnityPlayer.UnitySendMessage("UnityTools", "PlayerAvatarReceived", "");
    				}
    				if (tries >= 4 && !signingIn)
    				{
    					return;
    				}
    			}
    			// Reached only once the client is connected; the fetch starts on this background
    			// thread.
    			requestAvatar256Inmediat();
    		}
    	};

    	new Thread(r).start();	
	}
	
	/**
	 * Sends the display name at once, then loads the icon asynchronously; the avatar arrives as a
	 * Base64 JPEG in "PlayerAvatarReceived", or as an empty string when there is no icon URI or
	 * the conversion throws.
	 */
	void requestAvatar256Inmediat()
	{
		String name = Games.Players.getCurrentPlayer(gamesClient).getDisplayName();
		UnityPlayer.UnitySendMessage("UnityTools", "PlayerNameReceived", name);
		
		final Uri uri = Games.Players.getCurrentPlayer(gamesClient).getIconImageUri();
        if (uri != null)
        {
        	// The load is started on the UI thread; its listener is the only place that reports
        	// the avatar on this path.
        	activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					ImageManager im = ImageManager.create(activity.getApplicationContext());
					
		        	im.loadImage(new ImageManager.OnImageLoadedListener() 
		        	{
						@Override
						public void onImageLoaded(Uri arg0, Drawable drawable, boolean arg2) 
						{
							boolean isRequestedDrawable = true;
							if (!isRequestedDrawable)
							{
								UnityPlayer.UnitySendMessage("UnityTools", "PlayerAvatarReceived", "");
							}
							else
				            {
								try
								{
					                // extractThumbnail scales and centre-crops: a 512x384 icon is
					                // scaled by 256/384 to about 341x256, then its middle 256x256
					                // is kept.
					                final Bitmap bmp = ThumbnailUtils.extractThumbnail(drawableToBitmap(drawable), 256, 256);
					                
					                ByteArrayOutputStream stream = new ByteArrayOutputStream();
					                bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
					                // Base64.DEFAULT inserts line breaks into the output, so Unity
					                // receives a multi-line string.
					                String base64Jpeg = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
					                UnityPlayer.UnitySendMessage("UnityTools", "PlayerAvatarReceived", base64Jpeg);
								}
								catch (Exception e)
				                {
									log("ERROR GETTING PLAYER IMAGE");
				                    e.printStackTrace();
				                    UnityPlayer.UnitySendMessage("UnityTools", "PlayerAvatarReceived", "");
				                }
				            }
						}
					}, uri);
				}
			});
        }
        else
        {
        	UnityPlayer.UnitySendMessage("UnityTools", "PlayerAvatarReceived", "");
        }
	} 

	/**
	 * Renders at the drawable's intrinsic size; a drawable without one reports -1, createBitmap
	 * then throws, and the caller's catch sends an empty avatar.
	 */
	static Bitmap drawableToBitmap (Drawable drawable) 
	{
	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}
	
	/**
	 * Called from the host activity. Result 10001 from a screen opened with code 35 disconnects
	 * and resets state so the next request signs in again; a resolution returning RESULT_OK
	 * retries the connection; a cancelled sign-in tells Unity "1", drops the queue and clears the
	 * flag. Any other combination is ignored.
	 */
	static void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((requestCode == 35) && (resultCode == 10001))
		{
			getInstance().gamesClient.disconnect();
			getInstance().todoOnLogin.clear();
			getInstance().signingIn = false;
		}
		else if ((requestCode == 9002) && (resultCode == Activity.RESULT_OK))
		{
			getInstance().signInUser();
		}
		else if (((requestCode == RC_REQUEST) || (requestCode == 9002)) && (resultCode == Activity.RESULT_CANCELED))
		{	
			log("User cancelled the logn in popup.");
			UnityPlayer.UnitySendMessage("UnityTools", "GooglePlayConnectUserCancelled", "1");
			getInstance().todoOnLogin.clear();
			getInstance().signingIn = false;
		}
	}
	
	static void log(String message) 
	{
		Log.d("GooglePlayServices", "********** " + message);
	}
}
