/*
 * Stand-in for a payment/billing service that can't be had here. It answers "unpaid":
 * pay() reports onResult(false), so no recharge is ever reported to the shop server.
 * Only test code may call setPaid(true), to try the app's path after a payment went through.
 */
package billing;

import android.app.Activity;

public class PaymentService {

	public interface PaymentListener {
		void onResult(boolean paid);
	}

	private static boolean paid = false;

	/** 仅供测试调用 */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** 支付amount元，结果交给listener */
	public static void pay(Activity activity, String amount, PaymentListener listener) {
		listener.onResult(paid);
	}
}
