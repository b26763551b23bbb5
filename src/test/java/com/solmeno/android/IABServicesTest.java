/*
 * Runs IABServices under Robolectric against a billing service that the test binds itself, or
 * against none. Each purchase calls initialize, lets the main looper deliver the binding, then
 * calls buyProduct, and checks what the game hears in the "Unity" log. The cases are a device
 * without the service, a buy intent refused with response 7 for the test product that still counts
 * as bought and gets consumed, and a buy screen cancelled twice or answered with a bad signature.
 */
package com.solmeno.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IABServicesTest 
{
	SolmenoNativeActivity activity;
	/**
	 * The response code that getBuyIntent puts in its bundle; it stays 0 unless a test sets it.
	 */
	int buyResponse;
	/**
	 * Arguments of the last consumePurchase call, or null if none came.
	 */
	List<Object> consumed;

	/** The test's own billing service, bound for the billing intent. */
	IInAppBillingService.Stub service = new IInAppBillingService.Stub()
	{
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			// Reports billing v3 as supported, so setup succeeds whenever this service is
			// installed.
			return 0;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", buyResponse);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent("BUY"), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			consumed = Arrays.<Object>asList(apiVersion, packageName, purchaseToken);
			return 0;
		}
	};

	@Before
	public void launch()
	{
		IABServices.instance = null;
		activity = Robolectric.buildActivity(SolmenoNativeActivity.class).setup().get();
	}

	void installService()
	{
		// Both registrations are needed: the package manager must list a service for the intent or
		// setup fails before binding, and the application shadow hands this service to
		// bindService.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), service);
	}

	void buy(String publicKey, String sku)
	{
		IABServices.getInstance().initialize(publicKey);
		// Runs the posted onServiceConnected so that setup is done before the purchase starts.
		shadowOf(Looper.getMainLooper()).idle();
		IABServices.getInstance().buyProduct(sku);
	}

	@Test
	public void withoutBillingServiceNothingIsBought()
	{
		// No service is registered, so setup fails and the buy reports 0 at once.
		buy("KEY", "android.test.purchased");
		assertEquals(Arrays.asList("UnityTools.AndroidBuyProductFinished 0"), GameLog.heard());
	}

	@Test
	public void ownedTestProductIsBoughtAndConsumed()
	{
		buyResponse = 7;
		installService();
		buy("KEY", "android.test.purchased");

		assertEquals(Arrays.asList("UnityTools.AndroidBuyProductFinished 1"), GameLog.heard());
		String packageName = activity.getPackageName();
		// The token is "inapp:", then the package name, ":" and the sku, and the API version
		// passed is 3.
		assertEquals(Arrays.<Object>asList(3, packageName, "inapp:" + packageName + ":android.test.purchased"), consumed);
	}

	@Test
	public void buyScreenCancelledOrUnverifiedIsHeardOnceAsNotBought() throws Exception
	{
		installService();
		// A freshly generated key that signed nothing, so no signature made here can verify under
		// it.
		buy(Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT), "gems");
		// 123 is the request code IABServices uses for the buy screen.
		assertEquals(123, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(123, Activity.RESULT_CANCELED, new Intent());
		// The second cancel finds no pending flow and is not heard.
		activity.onActivityResult(123, Activity.RESULT_CANCELED, new Intent());

		IABServices.getInstance().buyProduct("gems");
		// A signature not made with the generated key fails verification, so this OK answer is
		// heard as 0 too.
		activity.onActivityResult(123, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}")
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[256], Base64.DEFAULT)));
		assertEquals(Arrays.asList("UnityTools.AndroidBuyProductFinished 0", "UnityTools.AndroidBuyProductFinished 0"), GameLog.heard());
	}
}
