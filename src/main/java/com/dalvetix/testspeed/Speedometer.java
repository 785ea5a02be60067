/*
 * Drives an on-screen speedometer made of a needle image, a large speed readout, a secondary
 * readout, download and upload labels and a start/testing button. updateMeter maps a speed to a
 * needle angle through calculateDegree, which also stores that speed, then animates the needle
 * from the last angle to the new one. The shared listener refreshes both readouts from the stored
 * speed whenever an animation starts or ends. resetMeter swaps the button image, animates the
 * needle back to zero and zeroes the stored state.
 */
package com.dalvetix.testspeed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetix.R;
import com.dalvetix.UtilityFunction;

public class Speedometer {
	/**
	 * currentAngle is where the next rotation starts; speed is written by calculateDegree and read
	 * by updateNumber, so the readouts show the value last passed to calculateDegree.
	 */
	private float nextAngle = 0, currentAngle = 0, speed, degree;
	private Context context;
	private ImageView iv;
	private ImageButton ib;
	private TextView tv, dlLabel, ulLabel, spLabel;
	private Animation meterAnimation, meterAnimationFinished,
			fadingAnimation;
	private Animation.AnimationListener listener;
	private AnimationSet fadingSet;
	private Typeface myTypeface;

	// Constructor
	public Speedometer(Context c, ImageView i, ImageButton b, TextView v,
			TextView dl, TextView ul, TextView sp) {
		context = c;
		iv = i;
		ib = b;
		tv = v;
		dlLabel = dl;
		ulLabel = ul;
		spLabel = sp;

		// Load our custom typeface for the speedometer displays
		myTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/DS-DIGIB.TTF");

		tv.setTypeface(myTypeface);
		spLabel.setTypeface(myTypeface);

		// Refreshes the displayed numbers whenever a needle animation starts or ends
		listener = new Animation.AnimationListener() {
			public synchronized void onAnimationEnd(Animation animation) {
				updateNumber();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				updateNumber();
			}
		};
		// Both angles are still zero here, so this rotation goes from 0 to 0 degrees; every
		// updateMeter call replaces it.
		meterAnimation = new RotateAnimation(currentAngle, nextAngle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
	}

	public void setDownloadLabel(int rate) {
		// A negative rate clears the label instead of formatting it.
		if (rate >= 0) {
			dlLabel.setText(UtilityFunction.fixedUnit(rate));
		} else {
			dlLabel.setText("");
		}
	}

	public void setUploadLabel(int rate) {
		if (rate >= 0) {
			ulLabel.setText(UtilityFunction.fixedUnit(rate));
		} else {
			ulLabel.setText("");
		}
	}

	public void updateNumber() {
		tv.setText(UtilityFunction.meterUnit((int) speed));
		// The secondary readout uses speed divided by 1024, so a stored speed of 512 gives 0.5
		// before formatting.
		spLabel.setText(UtilityFunction.paddedTwoDecimal(speed / 1024));
	}

	public void setButtonLabel(boolean testingLabel) {
		if (testingLabel)
			ib.setBackgroundResource(R.drawable.testing);
		else
			ib.setBackgroundResource(R.drawable.start);
	}

	public void updateMeter(int speed) {
		iv.clearAnimation();
		nextAngle = calculateDegree(speed);
		meterAnimation = new RotateAnimation(currentAngle, nextAngle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// Recorded before the animation runs, so the next call starts its rotation from this
		// target even if this animation is cleared early.
		currentAngle = nextAngle;
		meterAnimation.setFillEnabled(true);
		meterAnimation.setFillBefore(true);
		// With fill-after off, the rotation is not kept once the 950 ms animation finishes.
		meterAnimation.setFillAfter(false);
		meterAnimation.setStartOffset(0L);
		meterAnimation.setDuration(950);

		meterAnimation.setAnimationListener(listener);
		iv.startAnimation(meterAnimation);
	}

	public void resetMeter(boolean ended) {
		if (ended) {
			setButtonLabel(false);
		} else {
			setButtonLabel(true);
		}
		meterAnimationFinished = new RotateAnimation(currentAngle, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		meterAnimationFinished.setFillEnabled(true);
		meterAnimationFinished.setFillBefore(true);
		meterAnimationFinished.setFillAfter(false);
		meterAnimationFinished.setStartOffset(0L);
		meterAnimationFinished.setDuration(950);

		meterAnimationFinished.setAnimationListener(listener);

		iv.startAnimation(meterAnimationFinished);

		// Zeroed after the return animation has been built from the old angle, so the next
		// updateMeter rotates out from zero and the listener's refresh shows a speed of 0.
		currentAngle = 0;
		nextAngle = 0;
		speed = 0;
	}

	// Sets the rotation degrees of the Speedometer relative to the Speed passed in
	public float calculateDegree(float s) {
		speed = s;
		// the largest value the Speedometer can show is 10240
		if (speed <= 128) {
			degree = (speed / 128) * 45; // degrees returned will range from 0 to 45
		} else if (speed <= 256) {
			degree = (speed / 256) * 90; // degrees returned will range from 45 to 90
		} else if (speed <= 1024) {
			// For example, 512 gives (512 / 1024) * 45 + 90 = 112.5 degrees; each branch scales
			// the speed by its own upper bound.
			degree = ((speed / 1024) * 45) + 90; // degrees returned will range up to 135
		} else if (speed <= 3072) {
			degree = ((speed / 3072) * 45) + 135; // degrees returned will range up to 180
		} else if (speed <= 5120) {
			degree = ((speed / 5120) * 45) + 180;
		} else if (speed <= 10240) {
			degree = ((speed / 10240) * 45) + 225;
		} else {
			degree = 270;
		}
		// anything above 10240 always stays at the maximum position
		return degree;
	}
}
