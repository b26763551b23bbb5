/*
 * Extends Unity's native activity to keep the game in sticky immersive full screen on API 19 and
 * later, and to fan activity results out to the billing, sharing and Google Play handlers by
 * request code. onCreate installs a listener that reapplies the immersive flags whenever the
 * system bars reappear, and onResume reapplies them each time the activity comes back.
 */
package com.solmeno.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayerNativeActivity;

public class SolmenoNativeActivity  extends UnityPlayerNativeActivity
{
    /**
     * Routes activity results to the billing, sharing and Google Play handlers.
     */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// The superclass receives every result first; the checks below are separate ifs, and since
		// the codes 123, 120, 9001, 35 and 9002 differ, each result reaches at most one handler.
		super.onActivityResult(requestCode, resultCode, data);		
		
		log("onActivityResult(" + requestCode + " //// " + resultCode + " //// " + data);
		
		if (requestCode == IABServices.RC_REQUEST)        
		{
			onIABActivityResult(resultCode, data);
		}
		
		if (requestCode == 120)
		{
			onShareActivityResult(resultCode, data);
		}
		
		if (requestCode == GooglePlayServices.RC_REQUEST)
		{
			onGPlayActivityResult(resultCode, data);
		}
		
		if ((requestCode == 35) || (requestCode == 9002))
		{
			GooglePlayServices.handleActivityResult(requestCode, resultCode, data);
		}
	}

    void onIABActivityResult(int resultCode, Intent data)
    {
        // Requires IABServices.initialize to have run, since mHelper is created there.
        IABServices.getInstance().mHelper.handleActivityResult(IABServices.RC_REQUEST, resultCode, data);
        log("onActivityResult handled by IABUtil.");
    }
    
    void onShareActivityResult(int resultCode, Intent data)
    {
        ShareTools.handleActivityResult(120, resultCode, data);
    }

    void onGPlayActivityResult(int resultCode, Intent data)
    {
        // With this request code handleActivityResult acts only on RESULT_CANCELED.
        GooglePlayServices.handleActivityResult(GooglePlayServices.RC_REQUEST, resultCode, data);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	uiChangeListener();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        setInmersiveMode();
    }
    
    @SuppressLint("NewApi")
	public void uiChangeListener()
    {
        // The runtime check keeps the API 19 immersive flags off older devices; SuppressLint only
        // silences the lint warning.
        if(Build.VERSION.SDK_INT >= 19)
        {
            View decorView = findViewById(android.R.id.content);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
                @Override public void onSystemUiVisibilityChange(int visibility)
                {
                    // A cleared FULLSCREEN bit means the system bars came back, so the flags are
                    // applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    {
                    	setInmersiveMode();
                    }
                }
            });
        }
    }
    
    
    @SuppressLint("NewApi")
	void setInmersiveMode()
    {
    	if (Build.VERSION.SDK_INT >= 19) 
    	{    		
			// The LAYOUT flags keep content laid out as if the bars were hidden so it does not
			// jump; IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the
			// flags.
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			            | View.SYSTEM_UI_FLAG_FULLSCREEN
			            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			
			findViewById(android.R.id.content).setSystemUiVisibility(flags);
        }
    }
    
    void log(String message)
    {
    	Log.d("Solmeno Activity ********* ", message);
    }
}
