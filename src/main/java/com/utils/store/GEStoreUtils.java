/*
 * Routes store requests from native game code to the billing class a. Each call looks up the
 * target method by name through reflection. The file also declares the native callbacks that class
 * a uses to report product prices and purchase outcomes. Every entry point except shutdown does
 * nothing while GameSdkState.isEnabled() is false, and any reflection or invocation error is
 * printed and swallowed, so callers learn results only through the callbacks. Product ids must be
 * registered before initStore, and consumOrder follows a transactionSuccess callback for the same
 * order id.
 */
package com.utils.store;

import android.content.Intent;

import java.lang.reflect.Method;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GameSdkState;

public class GEStoreUtils {
	/**
	 * Called only from the runnable that shutdown queues on the GL thread, so the native release
	 * runs there.
	 */
	static void releaseNative(){
		releaseJNI();
	}

	private static native void initJNI();

	private static native void releaseJNI();

	public static native void productDataReceived(String []productId, String []price);

	public static native void transactionSuccess(String transactionID,
			String identity, String transactionReceipt);

	public static native void transactionFailed(boolean userCancel,
			String reason);

	public static void init() {
		initJNI();
	}

	/**
	 * Registration only fills a map in class a; ids added after initStore are left out of the
	 * inventory query that initStore starts.
	 */
	public static void SetProductID(String productID){
		if(GameSdkState.isEnabled()){
			try{
				Method invokeMethod=Class.forName("com.utils.store.a")
						.getMethod("SetProductID",String.class);
				invokeMethod.invoke(null,productID);
			}
			
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	public static void SetSubscriptionProductID(String productID){
		if(GameSdkState.isEnabled()){
			try{
				Method invokeMethod=Class.forName("com.utils.store.a")
						.getMethod("SetSubscriptionProductID",String.class);
				invokeMethod.invoke(null,productID);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public static void initStore(){
		if(GameSdkState.isEnabled()){
			try{
				Method invokeMethod=Class.forName("com.utils.store.a")
						.getMethod("initGPStore");
				invokeMethod.invoke(null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns nothing; the purchase outcome reaches native code later through transactionSuccess
	 * or transactionFailed.
	 */
	public static void buy(String productID, String currentOrderId) {
		if (GameSdkState.isEnabled()) {
			try {
				Method invokeMethod = Class.forName("com.utils.store.a")
						.getMethod("buy",String.class,String.class);
				invokeMethod.invoke(null,productID,currentOrderId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void checkUnfinished() {
		if (GameSdkState.isEnabled()) {
			try {
				Method invokeMethod = Class.forName("com.utils.store.a")
						.getMethod("checkUnfinished");
				invokeMethod.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void consumOrder(String orderId) {
		if (GameSdkState.isEnabled()) {
			try {
				Method invokeMethod = Class.forName("com.utils.store.a")
						.getMethod("consumOrder",String.class);
				invokeMethod.invoke(null, orderId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Not gated by GameSdkState, so teardown runs even when the store was never enabled. purge
	 * runs first on the calling thread, then the native release is queued behind events already
	 * waiting on the GL thread.
	 */
	public static void shutdown() {
		try {
			Method invokeMethod = Class.forName("com.utils.store.a").getMethod(
					"purge");
			invokeMethod.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppActivity.instance.glView.queueEvent(new Runnable() {
			public void run() {
				releaseNative();
			}
		});
	}

	public static boolean onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		if (GameSdkState.isEnabled()) {
			try {
				// Integer.TYPE is needed because getMethod matches exact parameter types and the
				// target declares primitive int parameters.
				Method localMethod = Class.forName("com.utils.store.a").getMethod("onActivityResult", Integer.TYPE, Integer.TYPE, Class.forName("android.content.Intent"));
				return ((Boolean) localMethod.invoke(null, paramInt1, paramInt2, paramIntent))
						.booleanValue();
			} catch (Exception localException1) {
				localException1.printStackTrace();
				// A failed lookup and an exception thrown inside the target both come out as
				// false, the same as a result the helper did not take.
				return false;
			}
		}
		return false;
	}
}
