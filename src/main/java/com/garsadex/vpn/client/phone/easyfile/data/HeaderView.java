/*
 * A pull-to-refresh header: a zero-height inner layout whose height the owner grows with
 * setHeaderViewHeight as the user drags. setState moves between states 0, 1 and 2, updating the
 * hint text and showing either the arrow or the progress bar. The arrow rotates only when the
 * state changes between 0 and 1. The byte state field remembers the last state so that each call
 * can compare old and new.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeaderView extends LinearLayout {
	private LinearLayout headerLayout;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView tipsText, timeText;
	private RotateAnimation rotateUpAnimation, rotateDownAnimation;
	/**
	 * Starts at 0, so the first switch to 1 rotates the arrow up.
	 */
	private byte state = 0;

	public HeaderView(Context context) {
		super(context);
		initViews(context);
	}

	public void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerLayout = (LinearLayout) inflater.inflate(R.layout.header, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		this.addView(headerLayout, params);

		tipsText = (TextView) headerLayout.findViewById(R.id.tv_tips);
		timeText = (TextView) headerLayout.findViewById(R.id.tv_time);
		arrowImage = (ImageView) headerLayout.findViewById(R.id.imageview);
		progressBar = (ProgressBar) headerLayout.findViewById(R.id.progress);

		initAnimations();
	}

	public void initAnimations() {
		// Both animations rotate about the arrow's centre. fillAfter keeps the arrow where the 200
		// ms turn ends: flipped after rotateUp, back to normal after rotateDown.
		rotateUpAnimation = new RotateAnimation(0f, -180f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation = new RotateAnimation(-180f, 0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		
		rotateUpAnimation.setDuration(200l);
		rotateDownAnimation.setDuration(200l);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * Set height of the head (when interacting with user).
	 * When it is set to 0, the header will be totally hidden.
	 * @param pixelHeight pixel height value; negative values are treated as 0
	 */
	public void setHeaderViewHeight(int pixelHeight) {
		// For example, a drag that gives -30 is clamped to 0, which hides the header. The cast
		// relies on addView having given the layout LinearLayout params.
		if (pixelHeight < 0) pixelHeight = 0;
		LinearLayout.LayoutParams layoutParams = (LayoutParams) headerLayout.getLayoutParams();
		layoutParams.height = pixelHeight;
		headerLayout.setLayoutParams(layoutParams);
	}

	/** Set the state of the header. */
	public void setState(byte mState) {
		switch (mState) {
		// Pull to refresh
		case 0:
			tipsText.setText(getContext().getString(R.string.pull_down_flush));
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			switch (state) {
			// Only a change from 1 to 0 turns the arrow back. Staying at 0 or coming from 2 leaves
			// it as it is.
			case 1:
				arrowImage.startAnimation(rotateDownAnimation);
				break;
			case 0:
				break;
			case 2:
				break;
			default:
			}
			break;
		
		// Release to refresh
		case 1:
			tipsText.setText(getContext().getString(R.string.release_flush));
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			switch (state) {
			// Only a change from 0 to 1 turns the arrow up.
			case 0:
				arrowImage.startAnimation(rotateUpAnimation);
				break;
			case 1:
				break;
			case 2:
				break;
			default:
			}
			break;
		
		// Refreshing
		case 2:
			tipsText.setText(getContext().getString(R.string.flushing));
			// Clearing the animation drops the rotated pose before hiding, so the arrow is
			// unrotated when a later state 0 shows it again.
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			switch (state) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			default:
			}
			break;
		default:
		}

		// Remember the current state
		state = mState;
	}

	/** Update the timestamp (time of the latest refresh). */
	public void updateTime() {
		Date nowTime = new Date();
		// Month-day and 24-hour time, appended to the flush_time label.
		String time = new SimpleDateFormat("MM-dd HH:mm").format(nowTime);
		timeText.setText(getContext().getString(R.string.flush_time) + time);
	}

	public int getHeadHeight() {
		// Returns the laid-out height, so it is 0 while collapsed or before the first layout pass.
		return headerLayout.getHeight();
	}
	
	public LinearLayout getLinearLayout() {
		return headerLayout;
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		this.headerLayout = linearLayout;
	}

	public ImageView getImageView() {
		return arrowImage;
	}

	public void setImageView(ImageView imageView) {
		this.arrowImage = imageView;
	}

	public byte getSTATE() {
		return state;
	}

	public void setSTATE(byte state) {
		// Sets the remembered state without touching the text or arrow, which changes which
		// animation the next setState picks.
		this.state = state;
	}
}
