/*
 * Implements Google Play in-app billing on top of IabHelper, keeping all state in static fields
 * shared by its listeners. Registered product ids start with a placeholder price; initGPStore
 * passes them to setup, whose inventory query replaces prices with store values, sends them to
 * native code and sets storeReady. A purchase from buy is added to pendingPurchases and reported
 * with transactionSuccess, and it stays pending until native code calls consumOrder with its order
 * id, which consumes it or, for subscriptions, records it in preferences. checkUnfinished
 * re-reports owned but undelivered purchases one at a time, and native callbacks are queued on the
 * GL thread.
 */
package com.utils.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.billing.v3.IabHelper;
import com.google.billing.v3.a_2;
import com.google.billing.v3.b;
import com.google.billing.v3.c;
import com.google.billing.v3.e;
import com.utils.sdk.facebook.FacebookTools;
import com.utils.tools.CommonTools;
import com.utils.tools.DataTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.obmevio.how.and.AppActivity;

public class a {
	/**
	 * Stays true until an unfinished-purchase query succeeds, so checkUnfinished keeps querying
	 * the inventory until then.
	 */
	static boolean inventoryPending = true;

	public static IabHelper billingHelper;

	/**
	 * Purchases reported to native code but not yet consumed or recorded; entries are matched by
	 * their c() value, which consumOrder receives as the order id.
	 */
	static ArrayList<c> pendingPurchases = new ArrayList<c>();
	static ArrayList<e> inventoryProducts = new ArrayList<e>();
	/**
	 * Set only by a successful inventory query and cleared by purge; buy, checkUnfinished and
	 * consumOrder check it before touching billingHelper.
	 */
	public static boolean storeReady = false;

	/**
	 * Returns false for any status other than SUCCESS. The error dialog is posted to the main
	 * handler at most once per process, guarded by showPlayServicesError, and getErrorDialog may
	 * return null when the error has no user resolution.
	 */
	public static boolean checkPlayServices() {
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppActivity.instance);
		if (status != ConnectionResult.SUCCESS) {
			if (showPlayServicesError) {
				showPlayServicesError = false;
				AppActivity.handler.post(new Runnable() {

					@Override
					public void run() {
						Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(AppActivity.instance, status, 0);
						if (dialog != null) {
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {
									arg0.dismiss();
								}
							});
							dialog.show();
						}

					}
				});
			}

			return false;
		}
		return true;
	}

	public static void setup(final List<String> ps, final List<String> sub) {

		// Without Play services no query runs, so native code still gets the registered ids with
		// their placeholder prices, and storeReady stays false.
		if (!checkPlayServices()) {
			notifyProducts();
			return;
		}
		billingHelper = new IabHelper(AppActivity.instance, CommonTools.GetValue(1));

		billingHelper.a(new IabHelper.d() {

			public void a(a_2 result) {

				Log.d("GPStore", "Setup finished.");
				long tid = Thread.currentThread().getId();
				// When result.b() is false, setup stops after sending the placeholder product
				// list, leaving storeReady false so buy reports failure.
				if (!result.b()) {
					Log.e("GPStore",
							"**** aow iab Error: "
									+ "Problem setting up in-app billing: "
									+ result);
					notifyProducts();
					return;
				}

				Log.d("GPStore", "Setup successful. Querying inventory.");
				try {

					// If this throws, the error is only logged: no product list is sent and
					// storeReady stays false.
					billingHelper.a(true, ps, sub, queryInventoryListener);

				} catch (Exception e) {
					Log.e("GPStore",
							"**** aow iab Error: "
									+ "Error querying inventory. Another async operation in progress.");
				}
			}
		});
	}

	static boolean showPlayServicesError = true;

	/**
	 * Keys are registered product ids; values hold the placeholder until the inventory query
	 * replaces them with the product entry's b() value.
	 */
	public static HashMap<String, String> inAppProductIds = new HashMap<String, String>();
	public static HashMap<String, String> subscriptionProductIds = new HashMap<String, String>();
	static protected IabHelper.e queryInventoryListener = new IabHelper.e() {

		public void a(a_2 result, b inventory) {

			Log.d("GPStore", "Query inventory finished.");

			// Is it a failure?

			if (result.c()) {
				// On this path notifyProducts is not called and storeReady stays false.
				Log.e("GPStore", "**** aow iab Error: "
						+ "Failed to query inventory: " + result);
				return;
			}

			Log.d("GPStore", "Query inventory was successful.");
			// Cleared first so the list holds only entries from the latest query.
			inventoryProducts.clear();
			if (inventory != null) {
				for (Map.Entry<String, String> entry : inAppProductIds
						.entrySet()) {
					String key = entry.getKey();
					if (inventory.d(key)) {
						e temEntry = inventory.a(key);
						// setValue on an entry changes no map structure, so it is allowed during
						// iteration; ids that inventory.d does not accept keep their placeholder.
						entry.setValue(temEntry.b());
						inventoryProducts.add(temEntry);

					}
				}
				for (Map.Entry<String, String> entry : subscriptionProductIds
						.entrySet()) {
					String key = entry.getKey();
					if (inventory.d(key)) {
						e temEntry = inventory.a(key);
						entry.setValue(temEntry.b());
						inventoryProducts.add(temEntry);

					}
				}
			}
			// Runs after both maps are updated, so native code receives the store values, not the
			// placeholders.
			notifyProducts();
			storeReady = true;
		}
	};

	public static final IabHelper.a_2 consumeListener = new IabHelper.a_2() {
		public void a(c purchase, a_2 result) {

			Log.d("GPStore", "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			// Only when result.b() holds is the purchase dropped from pendingPurchases; otherwise
			// it stays pending and a later consumOrder with the same id tries again.
			if (result.b()) {
				removePendingPurchase(purchase.c());
			}
		}
	};

	static IabHelper.c purchaseListener = new IabHelper.c() {
		public void a(a_2 result, final c purchase) {
			Log.d("GPStore", "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// Failures always report userCancel as false, passing result.a() as the reason.
			if (result.c()) {

				AppActivity.instance.glView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GEStoreUtils.transactionFailed(false, result.a());
					}
				});
				return;
			}
			Log.d("GPStore", "setCurrentPurchase:" + purchase.c());

			// Added before the success callback is queued, so a consumOrder issued in response can
			// find it.
			pendingPurchases.add(purchase);
			AppActivity.instance.glView.queueEvent(new Runnable() {
				@Override
				public void run() {

					GEStoreUtils.transactionSuccess(purchase.c(), purchase.e(),
							purchase.f());
				}
			});
		}

	};

	public static void SetProductID(String productID) {

		// An existing id is overwritten, so registering it twice leaves a single entry and resets
		// its price to the placeholder.
		inAppProductIds.put(productID, "undefine");
	}

	public static void SetSubscriptionProductID(String productID) {

		subscriptionProductIds.put(productID, "undefine");
	}

	/**
	 * Copies both key sets into lists that setup hands to the asynchronous query; their order
	 * follows HashMap iteration, not registration.
	 */
	public static void initGPStore() {

		List<String> ps = new ArrayList<String>();
		for (String chineseWord : inAppProductIds.keySet()) {
			ps.add(chineseWord);
		}
		List<String> sub = new ArrayList<String>();
		for (String chineseWord : subscriptionProductIds.keySet()) {
			sub.add(chineseWord);
		}
		setup(ps, sub);

	}

	public static void buy(final String productId, String currentOrderId) {

		if (storeReady) {
			try {
				// An id registered as a subscription goes through billingHelper.b, any other id
				// through billingHelper.a; both get purchaseListener and the caller's order id.
				if (subscriptionProductIds.get(productId) != null) {

					billingHelper.b(AppActivity.instance, productId, 10001, purchaseListener,
							currentOrderId);
				} else {
					billingHelper.a(AppActivity.instance, productId, 10001, purchaseListener,
							currentOrderId);
				}

			} catch (IabHelper.IabAsyncInProgressException ex) {
				// Another billing operation was running; native code gets transactionFailed with
				// the exception message.
				ex.printStackTrace();
				AppActivity.instance.glView.queueEvent(new Runnable() {
					@Override
					public void run() {
						GEStoreUtils.transactionFailed(false, ex.getMessage());
					}
				});
			}

		} else {

			// Before the store is ready, every buy fails at once with an empty reason.
			AppActivity.instance.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					GEStoreUtils.transactionFailed(false, "");
				}
			});

		}

	}

	private static IabHelper.e unfinishedInventoryListener = new IabHelper.e() {

		public void a(a_2 result, b inventory) {

			Log.d("GPStore", "Query inventory finished.");

			// Is it a failure?
			if (result.c()) {
				Log.d("GPStore", "Failed to query inventory ");
				return;
			}
			Log.d("GPStore", "Query inventory was successful.");
			// Every owned in-app product, as reported by inventory.c, is queued for delivery.
			for (String idTemp : inAppProductIds.keySet()) {
				// Have we purchased an item?
				if (inventory.c(idTemp)) {
					c currentPurchase = inventory.b(idTemp);
					pendingPurchases.add(currentPurchase);

				}
			}
			for (String idTemp : subscriptionProductIds.keySet()) {
				if (inventory.c(idTemp)) {
					c currentPurchase = inventory.b(idTemp);
					// For a subscription, deliverPurchase stores its b() under its c(), so a
					// subscription whose stored value matches was already delivered and is
					// skipped. A missing key yields the empty default, which does not match, so
					// the subscription is queued.
					if (!DataTools.getPrefs().getString(
							currentPurchase.c(), "")
							.equals(currentPurchase.b())) {
						pendingPurchases.add(currentPurchase);
					}
				}
			}
			// Later checkUnfinished calls skip the query and go straight to deliverPurchase.
			inventoryPending = false;
			deliverPurchase(null);
		}
	};

	public static void checkUnfinished() {

		if (!storeReady) {
			return;
		}
		if (inventoryPending) {
			// The query starts on the UI thread; a failed query leaves inventoryPending true, so
			// the next call tries again.
			AppActivity.instance.runOnUiThread(new Runnable() {
				public void run() {
					try {
						billingHelper.a(unfinishedInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}

				}
			});

		} else {
			deliverPurchase(null);
		}
	}

	public static void consumOrder(String orderId) {
		if (!storeReady) {
			return;
		}
		deliverPurchase(orderId);
	}

	/**
	 * With a null orderId, only the first pending purchase is reported as a success and the method
	 * returns, so each checkUnfinished call re-reports one purchase. With an orderId, only the
	 * first purchase whose c() equals it is finished; if none matches, nothing happens.
	 */
	private static void deliverPurchase(final String orderId) {
		if (!storeReady) {
			return;
		}

		if (pendingPurchases == null || pendingPurchases.isEmpty()) {
			return;
		}
		for (final c purchase : pendingPurchases) {
			if (orderId == null || orderId.equals(purchase.c())) {
				if (orderId == null) {
					AppActivity.instance.glView.queueEvent(new Runnable() {
						@Override
						public void run() {
							GEStoreUtils.transactionSuccess(purchase.c(), purchase.e(),
									purchase.f());
						}
					});
					return;
				}
				AppActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Subscriptions are not consumed: their b() is stored under their c()
							// in preferences, which unfinishedInventoryListener checks, and they
							// leave the pending list at once. Other purchases leave it only when
							// consumeListener sees a successful consume.
							if (purchase.a() == "subs") {
								DataTools.putString(
										purchase.c(), purchase.b());
								removePendingPurchase(purchase.c());
							} else {
								billingHelper.a(purchase, consumeListener);
							}
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}

					}
				});
				return;
			}

		}
	}

	private static void removePendingPurchase(String orderId) {
		if (pendingPurchases == null || pendingPurchases.isEmpty())
			return;
		// Removes only the first entry with a matching id and stops, so any duplicate stays
		// pending.
		for (int ix = 0; ix < pendingPurchases.size(); ++ix) {
			if (pendingPurchases.get(ix).c().equals(orderId)) {
				pendingPurchases.remove(ix);
				return;
			}
		}
	}

	public static void notifyProducts() {
		// Fills two parallel arrays, in-app ids first, then subscriptions. With two in-app ids and
		// one subscription, both arrays have length 3, and the subscription id and its price sit
		// at index 2.
		String[] datas = new String[inAppProductIds.size()+subscriptionProductIds.size()];
		String[] priceDatas = new String[inAppProductIds.size()+subscriptionProductIds.size()];
		int index = 0;
		for (String key:inAppProductIds.keySet()) {
			datas[index] = key;
			priceDatas[index] = inAppProductIds.get(key);
			index++;
		}
		for(String key:subscriptionProductIds.keySet()){
			datas[index] = key;
			priceDatas[index] = subscriptionProductIds.get(key);
			index++;
		}

		final String[] productIds=datas;
		final String[] price=priceDatas;
		AppActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GEStoreUtils.productDataReceived(productIds,price);
			}
		});
	}

	/**
	 * Called by GEStoreUtils.shutdown through reflection: releases the billing helper.
	 */
	public static void purge() {
		// Cleared first so that, once the helper is gone, buy reports failure and checkUnfinished
		// and consumOrder return early.
		storeReady = false;
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// FacebookTools receives the result only when the billing helper exists and accepts it;
		// every other result returns false without being forwarded.
		if ((billingHelper != null)
				&& (billingHelper.a(requestCode, resultCode, data))) {
			FacebookTools.onActivityResult(requestCode, resultCode, data);
			return true;
		} else {
			return false;
		}
	}
}
