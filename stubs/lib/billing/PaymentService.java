/*
 * Stand-in for a payment/billing service that can't be had here. It answers "unpaid":
 * pay() reports onResult(false), so no recharge is ever reported to the shop server.
 */
package billing;

import android.app.Activity;

public class PaymentService {

	public interface PaymentListener {
		void onResult(boolean paid);
	}

	private static boolean paid = false;

	/** 支付amount元，结果交给listener */
	public static void pay(Activity activity, String amount, PaymentListener listener) {
		listener.onResult(paid);
	}
}
