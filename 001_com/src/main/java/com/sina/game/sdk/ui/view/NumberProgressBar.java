/*
 * Draws one row, centred vertically: the reached bar from the left padding, then the percentage
 * text, then the unreached bar up to the right padding. The text's width is taken out of the track
 * before the reached length is scaled, so the text never overlaps either bar. Sizes fall back to
 * density-scaled defaults when attributes are missing.
 */
package com.sina.game.sdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jaltano.game.sdk.R;

/**
 * A horizontal progress bar with the percentage written where the reached part ends: the reached
 * bar, the "NN%" text, then the bar not yet reached. Progress and max are longs (a download's byte
 * counts). The NumberProgressBar attributes set colours, bar heights and the text; the theme's
 * numberProgressBarStyle may give their defaults.
 */
public class NumberProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long max = 100;
	private long progress;
	private final int reachedColor;
	private final int unreachedColor;
	private final int textColor;
	private final float reachedHeight;
	private final float unreachedHeight;
	private final float textOffset;
	/** progress_text_visibility: visible (0) or invisible (1). */
	private final boolean textVisible;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
		reachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(58, 142, 230));
		unreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204));
		textColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, reachedColor);
		reachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 2 * dp);
		unreachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, dp);
		paint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size,
				12 * getResources().getDisplayMetrics().scaledDensity));
		textOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * dp);
		// Any value other than 0 hides the text.
		textVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		// setMax runs before setProgress so the initial progress is clamped against the attribute
		// max, not the default 100.
		setMax(a.getInt(R.styleable.NumberProgressBar_max, 100));
		setProgress(a.getInt(R.styleable.NumberProgressBar_progress, 0));
		a.recycle();
	}

	/** A max of 0 or less (an unknown length) is ignored. */
	public void setMax(long max) {
		// Keeping max above zero lets onDraw divide by it.
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	public long getMax() {
		return max;
	}

	/** Kept within 0..max. */
	public void setProgress(long progress) {
		// Clamped against the current max; a smaller max set later does not clamp it again, which
		// onDraw covers with min(progress, max).
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textHeight = textVisible ? paint.descent() - paint.ascent() : 0;
		// Height is the tallest of the two bars and the text, rounded up, plus vertical padding;
		// the width just follows the parent's spec.
		int height = (int) Math.ceil(Math.max(Math.max(reachedHeight, unreachedHeight), textHeight))
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Integer percent, truncated: 37 of 150 gives 3700 / 150 = 24%.
		String text = Math.min(progress, max) * 100 / max + "%";
		float textWidth = textVisible ? paint.measureText(text) + 2 * textOffset : 0;
		// Example: a 300 px track, 40 px of text and offsets, and progress 50 of 100 put
		// reachedEnd at left + 260 * 50 / 100 = left + 130.
		float reachedEnd = left + (right - left - textWidth) * Math.min(progress, max) / max;
		paint.setColor(reachedColor);
		canvas.drawRect(left, centerY - reachedHeight / 2, reachedEnd, centerY + reachedHeight / 2, paint);
		if (textVisible) {
			paint.setColor(textColor);
			canvas.drawText(text, reachedEnd + textOffset, centerY - (paint.descent() + paint.ascent()) / 2, paint);
		}
		paint.setColor(unreachedColor);
		// The unreached bar starts after the text gap; with the text hidden textWidth is 0 and it
		// starts right at reachedEnd.
		canvas.drawRect(reachedEnd + textWidth, centerY - unreachedHeight / 2, right, centerY + unreachedHeight / 2, paint);
	}
}
