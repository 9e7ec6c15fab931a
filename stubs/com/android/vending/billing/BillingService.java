package com.android.vending.billing;

import android.content.Context;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here: every purchase
 * answers unpaid.
 */
public final class BillingService {
	private BillingService() {
	}

	/**
	 * Returns whether the item was paid for.
	 */
	public static boolean purchase(Context context, String productId) {
		return false;
	}
}
