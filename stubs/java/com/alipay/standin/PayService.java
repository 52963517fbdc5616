// Stand-in for the payment service (Alipay, whose notify addresses G names): a billing service that
// can't be had here and is not rebuilt. pay() takes no money and answers unpaid; only a test's own
// call to payNext() makes the next payment answer paid. It logs what it was asked to pay.
package com.alipay.standin;

import android.util.Log;

public final class PayService {
	private static boolean payNext;

	private PayService() {
	}

	/** Asks for amount to be paid for the order; true when it was paid. */
	public static boolean pay(String orderId, String amount) {
		boolean paid = payNext;
		payNext = false;
		Log.i("PayService", "order " + orderId + " amount " + amount + (paid ? " paid" : " unpaid"));
		return paid;
	}

	/** For tests only: the next payment answers paid. */
	public static void payNext() {
		payNext = true;
	}
}
