/*
 * Sets up Google Play in-app billing through IabHelper with the app's public key and runs purchase
 * flows, reporting each outcome to Unity as "AndroidBuyProductFinished" with "1" or "0".
 * initialize must run before buyProduct because mHelper is created there. Purchase results return
 * through the host activity, which passes results carrying RC_REQUEST to
 * mHelper.handleActivityResult. A test product is consumed right after a successful purchase so it
 * can be bought again.
 */
package com.solmeno.android;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.solmeno.android.IABUtil.IabHelper;
import com.solmeno.android.IABUtil.IabResult;
import com.solmeno.android.IABUtil.Purchase;
import com.unity3d.player.UnityPlayer;

public class IABServices 
{
    // The helper object
    IabHelper mHelper;

	static IABServices instance = null;

	static IABServices getInstance()
	{
		if (instance == null)
		{
			instance = new IABServices();
		}
		return instance;
	}

	Activity activity = null;
	
    /**
     * SolmenoNativeActivity matches on this code to hand purchase results to mHelper.
     */
    static final int RC_REQUEST = 123;
	
	public void initialize(String publicKey)
	{
		log("Initializing");
		
    	activity = Common.getUnityActivity();
		
		// Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = publicKey;
        mHelper = new IabHelper(activity.getApplicationContext(), base64EncodedPublicKey);

        log("Starting setup.");
        // Setup finishes asynchronously and a failure is only logged; nothing stops buyProduct
        // from being called afterwards.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            @Override
            public void onIabSetupFinished(IabResult result) 
            {
            	log("Setup finished.");

                if (!result.isSuccess()) 
                {
                	log("Problem setting up In-app Billing: " + result);
                }
            }
        });
	}
	
	
	public void buyProduct(final String sku)
	{
		log("Will buy product: " + sku);

		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
	    = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, 
			                     Purchase purchase) 
			{
				log("Purchase finished");
				
			    // Becomes true on success or on response 7, so Unity treats an already owned item
			    // as bought.
			    boolean buyProductResult = false;
			    
				if (result.isFailure()) 
				{
					log("Error purchasing: " + result);
					// 7: item already owned
					if (result.getResponse() == 7)
						buyProductResult = true;
				}      
				else 
				{ 
					String productId = purchase.getSku();
					
					log("Purchase succesful: " + productId);
					
					buyProductResult = true;
				}
				
				// Consumption calls the billing service directly with API version 3 and the token
				// "inapp:<package>:android.test.purchased"; a RemoteException is only printed and
				// Unity is still told the result.
				if ((buyProductResult) && (sku.equalsIgnoreCase("android.test.purchased")))
				{
					try 
					{
						log("Will consume test purchase");
				        String packageName = activity.getApplicationContext().getPackageName();
				        
				        int response = mHelper.getService().consumePurchase(3, packageName, "inapp:" +packageName + ":android.test.purchased");
						
						log("Test purchase consumed. Responde: " + response);
					} catch (RemoteException e) 
					{
						e.printStackTrace();
					}
				}
                
				UnityPlayer.UnitySendMessage("UnityTools", "AndroidBuyProductFinished", buyProductResult ? "1" : "0");

		   }
		};

		// An exception thrown while launching is only printed here.
		try
		{
			// Launch the purchase UI flow; completion is reported via mPurchaseFinishedListener
			mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, 
		                           mPurchaseFinishedListener, "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void log(String message)
	{
		Log.d("IABServices *********", message);
	}
}
