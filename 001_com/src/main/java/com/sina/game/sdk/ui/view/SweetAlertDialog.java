/*
 * Looks up every style, layout, id, drawable and animation by name at runtime through
 * getIdentifier, so the host app must ship resources with those names. Setters store the value
 * first and touch views only once onCreate has bound them, and onCreate replays the stored values,
 * so the dialog can be configured before or after show. onClick picks the listener by which button
 * was pressed.
 */
package com.sina.game.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The SDK's alert: a title, a text, a confirm and an optional cancel button, with a mark for the
 * alert type (NORMAL_TYPE none, SUCCESS_TYPE a success mark, WARNING_TYPE a warning mark). A
 * button without a listener dismisses the dialog. Texts and type may change while it shows.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	public static final int NORMAL_TYPE = 0;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;

	private int alertType;
	private String titleText;
	private String contentText;
	private String confirmText;
	private String cancelText;
	private boolean showCancel;
	private OnSweetClickListener confirmListener;
	private OnSweetClickListener cancelListener;

	private View dialogView;
	private ImageView icon;
	private TextView titleView;
	private TextView contentView;
	private Button confirmButton;
	private Button cancelButton;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context, res(context, "qlxc_alert_dialog", "style"));
		this.alertType = alertType;
	}

	/**
	 * getIdentifier returns 0 when the app's package has no resource of that name and type.
	 */
	private static int res(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		setContentView(res(ctx, "qlxc_sweet_alert_dialog", "layout"));
		dialogView = findViewById(res(ctx, "qlxc_alert_root", "id"));
		icon = (ImageView) findViewById(res(ctx, "qlxc_alert_icon", "id"));
		titleView = (TextView) findViewById(res(ctx, "qlxc_alert_title", "id"));
		contentView = (TextView) findViewById(res(ctx, "qlxc_alert_content", "id"));
		confirmButton = (Button) findViewById(res(ctx, "qlxc_alert_confirm", "id"));
		cancelButton = (Button) findViewById(res(ctx, "qlxc_alert_cancel", "id"));
		// Both buttons share this dialog as their listener; onClick tells them apart.
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Replays the values set before the views existed; each setter now finds its view
		// non-null.
		setTitleText(titleText);
		setContentText(contentText);
		setConfirmText(confirmText);
		setCancelText(cancelText);
		showCancelButton(showCancel);
		changeAlertType(alertType);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The entry animation plays on each onStart, that is each time the dialog is shown.
		dialogView.startAnimation(AnimationUtils.loadAnimation(getContext(), res(getContext(), "qlxc_modal_in", "anim")));
	}

	public void changeAlertType(int alertType) {
		this.alertType = alertType;
		if (icon != null) {
			// Any other value, NORMAL_TYPE included, hides the mark.
			if (alertType == SUCCESS_TYPE || alertType == WARNING_TYPE) {
				icon.setImageResource(res(getContext(),
						alertType == SUCCESS_TYPE ? "qlxc_alert_success" : "qlxc_alert_warning", "drawable"));
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
		}
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText = text;
		if (titleView != null) {
			setText(titleView, text);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentText = text;
		if (contentView != null) {
			setText(contentView, text);
		}
		return this;
	}

	/**
	 * Empty text hides the view.
	 */
	private void setText(TextView view, String text) {
		view.setText(text);
		// TextUtils.isEmpty treats null and "" alike, so clearing the title hides its view.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmText = text;
		// A null text leaves the layout's own label in place.
		if (confirmButton != null && text != null) {
			confirmButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancelText = text;
		if (cancelButton != null && text != null) {
			cancelButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		showCancel = show;
		if (cancelButton != null) {
			cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	/**
	 * A cancel listener shows the cancel button (the update dialog sets one and no cancel text).
	 */
	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelListener = listener;
		// Returns this through showCancelButton, so the call still chains.
		return showCancelButton(true);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the confirm button is treated as cancel.
		OnSweetClickListener listener = v == confirmButton ? confirmListener : cancelListener;
		if (listener != null) {
			listener.onClick(this);
		} else {
			// Without a listener the button just closes the dialog; with one, the listener has to
			// dismiss it itself.
			dismiss();
		}
	}
}
