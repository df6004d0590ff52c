package cn.melnotec.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** The animations of the free-look answer page: the pulsing countdown and the page falling apart. */
public class MyAnimations {

	/** Grows the view to one and a half times its size about its centre and back, in duration ms. */
	public static Animation getMaxAnimation(int duration) {
		ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration / 2);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(1);
		return animation;
	}

	/**
	 * grid holds rows of tiles (a view of rows, each a view of tiles): each tile flies away from the
	 * grid's centre while fading out, in duration ms.
	 */
	public static void startAnimationsSplit(ViewGroup grid, int duration) {
		int rows = grid.getChildCount();
		for (int r = 0; r < rows; r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			int columns = row.getChildCount();
			for (int c = 0; c < columns; c++) {
				View tile = row.getChildAt(c);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
						(c - (columns - 1) / 2f) * 2, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
						(r - (rows - 1) / 2f) * 2));
				set.addAnimation(new AlphaAnimation(1f, 0f));
				set.setDuration(duration);
				set.setFillAfter(true);
				tile.startAnimation(set);
			}
		}
	}
}
