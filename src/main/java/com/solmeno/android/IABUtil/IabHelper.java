/*
 * Binds the Play Store billing service and keeps one pending purchase flow against it. startSetup
 * must end in success before launchPurchaseFlow asks the service for a buy intent. The flow's
 * request code and listener then wait in fields until handleActivityResult, fed from the
 * activity's onActivityResult, matches the code and gives the listener its result once. A
 * successful answer carries purchase JSON and a signature, which verifyPurchase checks against the
 * app's base64 public key before a Purchase is built.
 */
package com.solmeno.android.IABUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The Play Store's in-app billing service (version 3): setup, the buy screen and its answer.
 */
public class IabHelper 
{
	// Billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Only these codes are produced here; any other code in a result comes straight from the
	 * service.
	 */
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	Context mContext;
	String mSignatureBase64;

	IInAppBillingService mService;
	/**
	 * Set only when the isBillingSupported check answered 0, and launchPurchaseFlow refuses to
	 * start while it is false.
	 */
	boolean mSetupDone = false;

	// The purchase flow in progress: its request code and who hears how it ends
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener 
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener 
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		// If no service answers the bind intent, setup fails at once with code 3 and never binds,
		// so mSetupDone stays false.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}

		// The listener hears from onServiceConnected, after bindService has returned, not from
		// this call.
		mContext.bindService(serviceIntent, new ServiceConnection() 
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) 
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try 
				{
					// Asks about version 3 support for one-time ("inapp") products, and the
					// service's own code becomes the result, so any nonzero answer leaves setup
					// undone.
					result = new IabResult(mService.isBillingSupported(3, mContext.getPackageName(), "inapp"), "Checked for billing v3 support.");
				}
				catch (RemoteException e) 
				{
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up in-app billing.");
				}
				mSetupDone = result.isSuccess();
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) 
			{
				mService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Starts the buy screen, whose answer comes to handleActivityResult; failures before that go
	 * to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		if (!mSetupDone)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), null);
			return;
		}

		try 
		{
			// extraData goes to the service as the developer payload, and a nonzero RESPONSE_CODE
			// in the bundle ends the flow with that code and no purchase.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only after the service agreed, so a refused buy intent leaves any earlier
			// pending flow untouched.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The buy screen's result comes to the activity's onActivityResult with requestCode,
			// which must then be passed to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException | IntentSender.SendIntentException e) 
		{
			// Cleared so that a later result for this request code cannot reach the listener again
			// after it hears the failure here.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to start the purchase flow: " + e), null);
		}
	}

	/**
	 * False for a result that no purchase flow waits for; else the flow's listener hears it, once.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reading and clearing the listener first makes a repeated result return false instead of
		// reporting twice; for example, two RESULT_CANCELED answers for code 123 give one cancel.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if ((requestCode != mRequestCode) || (listener == null))
		{
			return false;
		}
		mPurchaseListener = null;

		// A null Intent, or a result code other than OK or CANCELED, keeps this default error.
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unknown purchase response.");
		Purchase purchase = null;
		if ((data != null) && (resultCode == Activity.RESULT_CANCELED))
		{
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		}
		else if ((data != null) && (resultCode == Activity.RESULT_OK))
		{
			// A missing RESPONSE_CODE extra counts as 0, so the data and signature alone decide
			// the outcome.
			int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				result = new IabResult(response, "Problem purchasing item.");
			}
			else if ((purchaseData == null) || (dataSignature == null) || !verifyPurchase(purchaseData, dataSignature))
			{
				result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase signature verification failed.");
			}
			else
			{
				try 
				{
					// Parsing follows verification, so only signed JSON becomes a Purchase, and
					// JSON without productId gives the parse-failure result.
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
				catch (org.json.JSONException e) 
				{
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data.");
				}
			}
		}
		// Called synchronously on the caller's thread for every branch, with purchase null unless
		// verification and parsing both succeeded.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public IInAppBillingService getService()
	{
		return mService;
	}

	/**
	 * True only for a SHA1withRSA signature under the app's public key (base64 X.509).
	 */
	boolean verifyPurchase(String signedData, String signature)
	{
		try 
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is rebuilt from mSignatureBase64 on every check, and a key that is not valid
			// base64 X.509 throws and so counts as a failed verification.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// getBytes uses the platform default charset, which on Android is UTF-8.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e) 
		{
			return false;
		}
	}
}
