/*
 * Runs the prepare step of a purchase: asks the server to prepare the current payment and, on
 * success, launches the purchase screen filled from the reply. The reply code picks the path: 0
 * leads to the txId and screen checks, 655618 or 655619 report a missing payment agreement and
 * open the returned URL, and 528389 or any other code reports a failure. The txId is written into
 * the header and recorded as a CL200 success before the screen starts. Failures found after that
 * point are reported at stage CL300_REQUEST_PURCHASE, not CL200.
 */
package com.ixrorio.hsp.payment.otaku.command;

import android.app.Activity;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/** 
 * Prepare Purchase Command Class
 *
 */
public class OtakuPrepareCommand implements Runnable{

	private final String TAG = "OtakuPrepareCommand";
	
	/**
	 * Only its application context is used, for the status update after a successful prepare.
	 */
	private final Activity mActivity;

	public OtakuPrepareCommand(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {

		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData clientStatusData = new ClientStatusData(header);

		try {

			HSPPaymentResult paymentResult = ServerRequestManager.requestPrepare(header, "");

			// Reported as NO_RESPONSE with code 528384 and a network-timeout text, the same
			// mapping the add-item command uses.
			if (paymentResult.getCode() == 528389) {
				clientStatusData.setDetailMessage("Server has responded incorrectly");			
				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), 
						ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.NO_RESPONSE, 
						528384, clientStatusData.getDetailMessage(), 
						ResourceUtil.getString("hsp.payment.err.msg.network.timeout"), null);

			} else if (paymentResult.getCode() == 0) {

				long txId = paymentResult.getTxId();

				// A zero txId counts as a failed prepare even though the reply code was 0.
				if( txId == 0 ) {
					clientStatusData.setDetailMessage("prepareResponse txId is zero.");
					PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(),
							ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.RESPONSE_FAIL, 
							524289, clientStatusData.getDetailMessage(), 
							ResourceUtil.getString("hsp.payment.err.msg.exception"), null);

				} else {

					header.setTxId(txId);
					Log.d(TAG, "Prepare success txId:" + txId);
					clientStatusData.setHeader(header);
					clientStatusData.setDetailMessage("Prepare success");			
					// This path records success as a status update rather than a purchase
					// callback; a callback runs here only if a later check fails.
					PaymentUtil.updateClientStatus(mActivity.getApplicationContext(),
							clientStatusData, ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.SUCCESS);

					// The purchase screen must be registered under "payment.otaku.purchase"; a
					// null lookup ends the flow with a CL300 failure.
					HSPUiUri hspuri = HSPUiFactory.getUiUri("payment.otaku.purchase");

					if (hspuri == null){
						clientStatusData.setDetailMessage("HSP UiUri not registered");			
						PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(),
								ClientStatus.CL300_REQUEST_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
								528387, clientStatusData.getDetailMessage(),
								ResourceUtil.getString("hsp.payment.err.msg.purchase.failed"), null);

					} else {
						
						// The cast expects a String; any other value type throws
						// ClassCastException, which the catch block reports.
						String paySeq = (String) paymentResult.getJsonInfos("billingPaymentSequence");

						// TextUtils.isEmpty treats both null and "" as missing, so either ends the
						// flow with a CL300 failure.
						if(!TextUtils.isEmpty(paySeq)) {
							
							HSPBip.setPaySeq(paySeq);
							String price = (String) paymentResult.getJsonInfos("price");
							String productName = (String) paymentResult.getJsonInfos("productName");

							// price and productName are passed as read and may be null, since only
							// paySeq is checked.
							hspuri.setParameter("price", price);
							hspuri.setParameter("productName", productName);
							hspuri.setParameter("order_id", paySeq);
	
							HSPUiLauncher.getInstance().launch(hspuri);

						} else {
							
							Log.d(TAG, "paySeq is null");
							clientStatusData.setDetailMessage("paySeq is null");			
							PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(),
									ClientStatus.CL300_REQUEST_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
									528389, clientStatusData.getDetailMessage(),
									ResourceUtil.getString("hsp.payment.err.msg.purchase.failed"), null);

						}

					}

				}

			} else if (paymentResult.getCode() == 655618 || 
					paymentResult.getCode() == 655619) {

				// The URL is read before the callback runs and is opened only afterwards.
				String url = paymentResult.getReturnUrl();

				clientStatusData.setDetailMessage("Needs Payment Agreement");			
				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(),
						ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.DISAGREEMENT, 
						paymentResult.getCode(), clientStatusData.getDetailMessage(), null, null);

				PaymentUtil.showWebView(url);

			} else {
				// For any other code, the server message serves as both the detail and the
				// user-facing text.
				clientStatusData.setDetailMessage(paymentResult.getMessage());			
				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(),
						ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
						paymentResult.getCode(), clientStatusData.getDetailMessage(), clientStatusData.getDetailMessage(), null);
			}

		} catch (Exception e) {
			clientStatusData.setDetailMessage("OtakuPrepareCommand exception");			
			PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), 
					ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION, 528387,
					clientStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
		}

	}

}
