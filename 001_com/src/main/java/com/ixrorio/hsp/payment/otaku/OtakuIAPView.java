/*
 * Runs one Otaku store purchase as a translucent view. The constructor reads product name, price
 * and order id from the URI and the product id from the current payment header held by
 * PaymentStateManager. onCreate installs OtakuCB as the shared payment callback, logs the start,
 * then either asks for confirmation or starts the purchase directly. The SDK's success, cancel and
 * failure callbacks report through PaymentUtil.runPurchaseCallback, and OtakuCB closes all views
 * after a purchase. onClose reports a user cancel when no result was recorded and then clears the
 * shared payment header.
 */
package com.ixrorio.hsp.payment.otaku;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.HSPPaymentCB;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.otaku.service.OtakuPaymentService;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class OtakuIAPView extends ContentViewContainer {
	private static final String TAG = "OtakuIAPView";

	private String mProductName = null;
	private String mPrice = null;
	private String mOrderId = null;
	private String mProductId = null;

	public OtakuIAPView(HSPUiUri uri) {
		super(uri);
		setView(ResourceUtil.getLayout("hsp_payment_translucent"));
		mProductName = uri.getParameter("productName");
		mPrice = uri.getParameter("price");
		mOrderId = uri.getParameter("order_id");
		// The product id comes from the shared header rather than the URI, so a current payment
		// header must be set before this view is built.
		mProductId = PaymentStateManager.getCurrentPaymentHeader().getProductId();
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate called.");

		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);

		// This is a static field, so the most recently created view's callback is the one the
		// payment core sees.
		CallbackManager.mHSPPaymentCB = new OtakuCB();

		try {
			Log.d(TAG, "Otaku purchase start.");

			// The start log is written on the thread pool so the UI thread does not wait for it.
			HSPThreadPoolManager.execute(new Runnable() {
				@Override
				public void run() {
					clientStatusData.setDetailMessage("Otaku sdk payment start.");
					ServerRequestManager.writeLog(clientStatusData);
				}
			});

			// Only Yes starts the purchase; both No and dismissing the dialog log the same cancel
			// message and close all views.
			if (CacheManager.isUseConfirmPopup()) {
				Log.d(TAG, "isUseConfirmPopup: true");
				// Show confirm popup.
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.payment.msg.confirm.purchase"),
						ResourceUtil.getString("hsp.payment.btn.yes"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Log.d(TAG, "start Otaku Purchase");
								startOtakuPurchase();
							}
						}, ResourceUtil.getString("hsp.payment.btn.no"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HSPThreadPoolManager.execute(new Runnable() {
									@Override
									public void run() {
										ClientStatusData canceledData = new ClientStatusData(PaymentStateManager
												.getCurrentPaymentHeader());
										canceledData.setDetailMessage("Cancel payment before the start of Otaku payment.");
										ServerRequestManager.writeLog(canceledData);
									}
								});
								OtakuIAPView.closeIAPView();
							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								HSPThreadPoolManager.execute(new Runnable() {
									@Override
									public void run() {
										ClientStatusData canceledData = new ClientStatusData(PaymentStateManager
												.getCurrentPaymentHeader());
										canceledData.setDetailMessage("Cancel payment before the start of Otaku payment.");
										ServerRequestManager.writeLog(canceledData);
									}
								});
								OtakuIAPView.closeIAPView();
							}
						});
			} else {
				Log.d(TAG, "start Otaku purchase - isUseConfirmPopup: false");
				startOtakuPurchase();
			}
		} catch (Exception ex) {
			// Only setup errors land here; the dialog and SDK callbacks run later, outside this
			// try, and are reported at CL200_PREPARE_PURCHASE with LIBRARY_EXCEPTION.
			clientStatusData.setDetailMessage("OtakuIAPView exception");

			// 클라이언트와 관련되어져 나오는 오류들이므로 CL200_PREPARE_PURCHASE 상태를 입력한시킨다.
			PaymentUtil.runPurchaseCallback(clientStatusData, paymentHeader.getProductId(),
					ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
					528387, clientStatusData.getDetailMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.exception"), ex);
		}

	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume called.");
		super.onResume();

		// The service flag is read only to be logged.
		String flag = OtakuPaymentService.getInstance().getFlag();
		Log.d(TAG, "flage ============ " + flag);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause Called.");
		// Pausing hides any progress dialog and cancels the timer kept by PaymentStateManager.
		DialogManager.closeProgressDialog();

		PaymentStateManager.cancelTimer();
	}

	@Override
	public void onClose() {
		super.onClose();
		Log.d(TAG, "onClose Called.");

		PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();

		// Dialog cleanup failures are only logged; the finally block still runs the cancel check
		// and clears the header.
		try {
			DialogManager.closeProgressDialog();
			PaymentStateManager.setShowingProgressDialog(false);

		} catch (Exception ex) {
			Log.e(TAG, "onDestroy Fail.", ex);
		} finally {
			Log.d(TAG, "PaymentStateManager.getPurchaseResult() : ." + PaymentStateManager.getPurchaseResult());
			// A result still at NONE means no success or failure was recorded, so closing counts
			// as a user cancel at the header's current status.
			if (PaymentStateManager.getPurchaseResult() == PaymentStateManager.PurchaseResult.NONE) {

				ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);
				clientStatusData.setDetailMessage("Otaku GameShop User Canceled.");

				PaymentUtil.runPurchaseCallback(clientStatusData, paymentHeader.getProductId(),
						ClientStatus.getClientStatus(paymentHeader.getStatus()), ClientStatusCode.USER_CANCELED,
						524296, clientStatusData.getDetailMessage(),
						ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"), null);
			}

			// This runs last, after the cancel report has used the header, so the next payment
			// starts without a current header.
			PaymentStateManager.setCurrentPaymentHeader(null);

		}
	}

	/**
	 * Close Otaku IAP View.
	 */
	public static void closeIAPView() {
		Log.d(TAG, "closeIAPView Called.");
		try {
			// Releases the lock taken in onPurchaseSuccess before every view is closed.
			HSPInternalState.unlock();

			DialogManager.closeProgressDialog();
			PaymentStateManager.setShowingProgressDialog(false);

			HSPUiLauncher.getInstance().closeAllView();

		} catch (Exception ex) {
			Log.e(TAG, "onPurchaseStateChange error", ex);
		}
	}

	/**
	 * Start Otaku Purchase.
	 */
	private void startOtakuPurchase() {
		String notifyUrl = "";

		// The live launching zone gets the first notify URL and every other zone the second; both
		// end with the CN_OTAKU store id value.
		if (HSPConfiguration.getInstance(ResourceUtil.getContext()).isRealLaunchingZone())
			notifyUrl = "https://billing.example/transactions/" + StoreId.CN_OTAKU.getValue();
		else
			notifyUrl = "https://alpha-billing.example/transactions/" + StoreId.CN_OTAKU.getValue();

		Log.d(TAG, "notifyUrl: " + notifyUrl);

		// mProductName fills two argument positions, and the three SDK outcomes map onto two
		// handlers.
		OtakuPaymentService.getInstance().pay(mOrderId, mProductId, mProductName, mProductName, notifyUrl, mPrice,
				new OtakuPaymentService.OtakuPayCB() {

					@Override
					public void onOtakuPaySuccess(int retCode) {
						onPurchaseSuccess(retCode);
					}

					@Override
					public void onOtakuPayCancel(int retCode, String retMsg) {
						onPurchaseCancelOrFailed(retCode, retMsg);
					}

					@Override
					public void onOtakuPayFailed(int retCode, String retMsg) {
						onPurchaseCancelOrFailed(retCode, retMsg);
					}
				});

	}

	/**
	 * Process purchase success
	 * 
	 * @param resultCode
	 */
	private void onPurchaseSuccess(final int resultCode) {
		Log.d(TAG, "onOtakuPurchaseSuccess!!");
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);

		// The lock stays held until closeIAPView unlocks it, reached through
		// OtakuCB.onAfterPurchaseListener.
		HSPInternalState.lock();

		clientStatusData.setDetailMessage("Otaku's sdk payment is success. resultCode :" + resultCode);
		// The status is first set to CL410_FINISH_PURCHASE with SUCCESS, then that state is logged
		// in the background.
		PaymentUtil.updateClientStatus(ResourceUtil.getContext(), clientStatusData,
				ClientStatus.CL410_FINISH_PURCHASE, ClientStatusCode.SUCCESS);
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				ServerRequestManager.writeLog(clientStatusData); // Payment Log
			}
		});

		// Any open progress dialog is replaced by a processing message that covers the 6000 ms
		// wait below.
		PaymentUtil.stopProgressDialog(ResourceUtil.getActivity());
		PaymentUtil.showProgressDialog(ResourceUtil.getActivity(), ResourceUtil.getString("hsp.payment.msg.processing"));

		Handler handler = new Handler(Looper.getMainLooper());
		// After 6000 ms on the main looper, CL500_ADD_ITEM success is reported, using the header
		// captured before the delay.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Otaku payment resultCode :" + resultCode);
				clientStatusData.setDetailMessage("Otaku payment resultCode :" + resultCode);
				PaymentUtil.runPurchaseCallback(clientStatusData, paymentHeader.getProductId(),
						ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS, 0, clientStatusData.getDetailMessage(),
						null, null);
			}
		}, 6000);

	}

	/**
	 * Process purchase cancel or failure.
	 */
	private void onPurchaseCancelOrFailed(final int resultCode, String retMsg) {
		Log.d(TAG, "Otaku payment resultCode :" + resultCode + ". It is canceled or failed to Otaku purchase");

		PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);

		clientStatusData.setDetailMessage("Otaku payment :. It is canceled or failed to Otaku purchase");

		// Cancel and failure are reported the same way, with the SDK's retMsg as the user message;
		// retCode is only logged.
		PaymentUtil.runPurchaseCallback(clientStatusData, paymentHeader.getProductId(),
				ClientStatus.CL400_PREPAY_PURCHASE, ClientStatusCode.RESPONSE_FAIL, 528389,
				clientStatusData.getDetailMessage(), retMsg, null);

		// The processing flag is cleared only after the failure callback has run.
		PaymentStateManager.setProcessingPurchase(false);
	}

	/**
	 * CallbackListener for Otaku's payment task
	 *
	 */
	public class OtakuCB extends HSPPaymentCB {
		private static final String TAG = "OtakuCB";

		@Override
		protected void onAfterRedeemListener() {

		}

		@Override
		protected void onAfterPurchaseListener() {
			Log.d(TAG, "onAfterPaymentListener");
			OtakuIAPView.closeIAPView();
		}
	}
}
