/*
 * Connects the Otaku store to StoreAction. Constructing it maps the payment.otaku.purchase URI to
 * OtakuIAPView with _topbarShow and _gnbShow set to false. purchase shows a progress dialog on the
 * UI thread and hands preparation to OtakuPrepareCommand on the thread pool.
 */
package com.ixrorio.hsp.payment.otaku;

import android.app.Activity;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.otaku.command.OtakuPrepareCommand;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * OtakuPurchase - Otaku Android Payment Service.
 */
public class OtakuPurchase extends StoreAction {

	private static final String TAG = "OtakuPurchase";
	private static OtakuPurchase sInstance = null;

	public OtakuPurchase() {
		HSPUiFactory.registerUiUri("payment.otaku.purchase",
				"com.ixrorio.hsp.payment.otaku.OtakuIAPView", "_topbarShow=false&_gnbShow=false");
	}

	@Override
	public synchronized StoreAction getInstance() {
		if (sInstance == null) {
			sInstance = new OtakuPurchase();
		}

		return sInstance;
	}

	public static void releaseInstance() {
		sInstance = null;
	}

	@Override
	public boolean closePaymentService() {
		// Returns false without doing any work.
		return false;
	}

	@Override
	public boolean purchase(final Activity activity) {
		// A null activity yields false; otherwise true is returned once the work is posted, before
		// preparation runs.
		if (activity == null) {
			return false;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();

				PaymentUtil.showProgressDialog(activity, ResourceUtil.getString("hsp.payment.msg.processing"));

				try {
					Log.d(TAG, "OtakuPrepareCommand start.");
					HSPThreadPoolManager.execute(new OtakuPrepareCommand(activity));
				} catch (Exception ex) {
					// Only a failure to queue the command is caught here, and it is reported at
					// CL200_PREPARE_PURCHASE with LIBRARY_EXCEPTION, as in OtakuIAPView.
					ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);
					clientStatusData.setDetailMessage("Fail to start Otaku shop View.");
					PaymentUtil.runPurchaseCallback(clientStatusData, paymentHeader.getProductId(),
							ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
							528387, clientStatusData.getDetailMessage(),
							ResourceUtil.getString("hsp.payment.err.msg.exception"), ex);
				}

			}
		});

		return true;
	}
}
