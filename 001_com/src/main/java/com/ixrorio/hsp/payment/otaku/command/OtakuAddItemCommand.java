/*
 * Sends the add-item request for the current payment header and turns the server reply into one
 * purchase callback at stage CL500_ADD_ITEM. The reply code picks the branch: 528389 is reported
 * as NO_RESPONSE, 0 as SUCCESS with the server message, and any other code as RESPONSE_FAIL, while
 * a thrown exception becomes LIBRARY_EXCEPTION. Each of the four paths then closes the IAP view,
 * so the view stays open only while the request runs.
 */
package com.ixrorio.hsp.payment.otaku.command;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.otaku.OtakuIAPView;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class OtakuAddItemCommand implements Runnable{

	private final String TAG = "OtakuAddItemCommand";

	@Override
	public void run() {

		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		// Built before the try so that the catch block can still report through it.
		ClientStatusData clientStatusData = new ClientStatusData(header);

		try {
			HSPPaymentResult paymentResult = ServerRequestManager.requestAddItem(header, "", "");
			String status = paymentResult.getPaymentStatus();
			int code = paymentResult.getCode();
			String message = paymentResult.getMessage();

			Log.d(TAG,"status : "+status);
			Log.d(TAG,"code : "+code);
			Log.d(TAG,"message : "+message);

			// The server's 528389 is not passed on as is: the callback carries 528384 and a
			// network-timeout text for the user.
			if (code == 528389) {
				Log.d(TAG, "storegateway responded incorrectly");
				clientStatusData.setDetailMessage("Server has responded incorrectly");			
				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, 
						ClientStatusCode.NO_RESPONSE, 528384, 
						clientStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.network.timeout"), null);
				OtakuIAPView.closeIAPView();
			} else if (code == 0) {
				Log.d(TAG, "storegateway AddItem success");
				clientStatusData.setDetailMessage(message);
				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, 
						ClientStatusCode.SUCCESS, code, message, null, null);
				OtakuIAPView.closeIAPView();
			} else {
				Log.d(TAG, "storegateway AddItem fail");
				// Parts are joined without separators, e.g. status "F", code 7, message "x" gives
				// "AddItem fail. status : Fcode : 7message : x".
				clientStatusData.setDetailMessage("AddItem fail. status : " + status + "code : " + code + "message : " + message);			
				PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, 
						ClientStatusCode.RESPONSE_FAIL, code, clientStatusData.getDetailMessage(), 
						ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), null);
				OtakuIAPView.closeIAPView();
			}
		} catch (Exception e) {
			// Any exception from the request or the result getters lands here, and the exception
			// is handed to the callback as its last argument.
			clientStatusData.setDetailMessage("OtakuAddItemCommand exception");			
			PaymentUtil.runPurchaseCallback(clientStatusData, header.getProductId(), ClientStatus.CL500_ADD_ITEM, 
					ClientStatusCode.LIBRARY_EXCEPTION, 528387, 
					clientStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), e);
			OtakuIAPView.closeIAPView();
		}

	}

}
