/*
 * Shows the donate layout, whose button asks the billing service to buy the "donate" product. The
 * boolean that purchase returns picks the message text: thanks when paid, the unpaid note
 * otherwise.
 */
package com.dortelin.calendar.vending;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.vending.billing.BillingService;
import com.dortelin.calendar.R;

/**
 * Donate screen for the project's own skin packages: its button asks the store's billing.
 */
public class DonateActivity extends SherlockActivity {
	private static final String PRODUCT_DONATE = "donate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate);

		// The message view is looked up once and captured by the listener, so each click rewrites
		// that same view.
		final TextView message = (TextView) findViewById(R.id.donate_message);
		findViewById(R.id.donate_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean paid = BillingService.purchase(DonateActivity.this, PRODUCT_DONATE);
				message.setText(paid ? R.string.donate_thanks : R.string.donate_unpaid);
			}
		});
	}
}
