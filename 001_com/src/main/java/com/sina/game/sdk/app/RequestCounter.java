/*
 * A single shared countdown timer that measures the current user's play time and reports it to the
 * server. begin records a start time and starts a three-hour countdown that ticks every five
 * minutes. Each tick and each end call compute the elapsed minutes and post them on a
 * single-thread executor. A response resets the start time. It also updates the stored total on
 * success, or on some error codes stops the timer and shows an exit dialog.
 */
package com.sina.game.sdk.app;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.LoginTimeParams;
import com.sina.game.sdk.network.bean.result.LoginTimeResult;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.Dialog;
import com.sina.game.sdk.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestCounter extends CountDownTimer {

	private static final String TAG = RequestCounter.class.getName();
	private static RequestCounter instance = null;

	/**
	 * 3 * 60 * 60 * 1000 = 10,800,000 ms. When it runs out, onFinish restarts the countdown, so
	 * the timer in effect runs until cancelled.
	 */
	private static final int TOTAL_COUNT_TIME = 3 * 60 * 60 * 1000;// 倒计时
	/**
	 * Tick interval of 5 * 60 * 1000 = 300,000 ms, so play time is reported about every five
	 * minutes.
	 */
	private static final int DELAY_COUNT_TIME = 5 * 60 * 1000;// 计时点

	/**
	 * Runs uploads one at a time, in call order, off the calling thread.
	 */
	private ExecutorService singleExcutor = null;

	private long startTime = 0;
	private long endTime = 0;

	private RequestCounter(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		singleExcutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Builds the shared instance lazily; after destroy, a call builds a new timer and executor.
	 */
	public static RequestCounter getInstance() {
		if (instance == null) {
			instance = new RequestCounter(TOTAL_COUNT_TIME, DELAY_COUNT_TIME);
		}

		return instance;
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "RequestCounter onFinish.");
		// 从新计时
		start();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Log.d(TAG, "RequestCounter onTick.");

		// 刷新游戏时长。
		endTime = System.currentTimeMillis();
		saveGameTime();
	}

	/**
	 * 开始计时
	 */
	public void begin() {
		startTime = System.currentTimeMillis();
		start();
	}

	/**
	 * 游戏时长时间返给服务器
	 */
	public void end() {
		// Cancelling first stops further ticks from queuing uploads after this final one.
		cancel();
		endTime = System.currentTimeMillis();
		saveGameTime();
	}

	private void saveGameTime() {
		Log.d(TAG, "saveGameTime start");
		Runnable runable = new Runnable() {
			public void run() {
				LoginTimeParams params = new LoginTimeParams();
				params.setGameTime(countTime());
				params.setUserId(OtakuGames.getInstence().getLoginUser().getUserId());
				params.setAppId(OtakuGames.getInstence().getAppId());
				HttpMgr.getInstance().post(OtakuGames.getInstence().getActivity(), HttpUrl.refresh_login_time,
						LoginTimeResult.class, params, new HttpMgr.Listener<LoginTimeResult>() {

							@Override
							public void onResponse(final LoginTimeResult result) {
								Log.d(TAG, "Result = " + result.toString());

								// Resetting the start time means the next report counts only the
								// minutes since this response.
								startTime = System.currentTimeMillis();

								int errorCode = result.getErrorCode();
								switch (errorCode) {
								case 1:
									// On success the server's total replaces the local one, and
									// countTime adds later minutes on top of it.
									OtakuGames.getInstence().getLoginUser().setGameTime(result.getGameTime());
									break;
								case 601:
								case 602:
								case 603:
									Log.d(TAG, "errorCode = " + errorCode);
									// Posted to the main looper so cancel and the dialog run on
									// the UI thread, whatever thread delivers the response.
									new Handler(Looper.getMainLooper()).post(new Runnable() {

										@Override
										public void run() {
											cancel();
											String message = result.getErrorMessage();
											Log.d(TAG, "message = " + message);
											Dialog.showWarn(OtakuGames.getInstence().getActivity(), message,
													new SweetAlertDialog.OnSweetClickListener() {

														@Override
														public void onClick(SweetAlertDialog sweetAlertDialog) {
															Log.d(TAG, "confirm click !!!!!!!!!!!!!!1");
															OtakuGames.getInstence().getActivity().finish();
															System.exit(0);
														}
													});
										}
									});
									break;
								default:
									break;
								}
							}

							@Override
							public void onError(String error) {
								Log.d(TAG, "Error: " + error);
							}
						});
			}
		};
		singleExcutor.execute(runable);
	}

	private String countTime() {
		Log.d(TAG, "starttime = " + startTime);
		Log.d(TAG, "endtime = " + endTime);
		Log.d(TAG, "count time = " + (endTime - startTime));
		// Converts elapsed milliseconds to whole minutes, rounded. 300,000 ms gives 5.0, so 5;
		// 89,999 ms gives about 1.49999, so 1. With a stored total of 40, five minutes would send
		// "45".
		int time = Math.round((endTime - startTime) / 1000f / 60f);
		Log.d(TAG, "time = " + time);
		Log.d(TAG, "gametime = " + OtakuGames.getInstence().getLoginUser().getGameTime());
		time += OtakuGames.getInstence().getLoginUser().getGameTime();
		Log.d(TAG, "total time = " + time);
		return String.valueOf(time);
	}

	/**
	 * shutdownNow also tries to stop queued or running uploads. Clearing instance lets getInstance
	 * start fresh.
	 */
	public void destroy() {
		instance = null;
		if (singleExcutor != null && !singleExcutor.isShutdown()) {
			singleExcutor.shutdownNow();
			singleExcutor = null;
		}
	}
}
