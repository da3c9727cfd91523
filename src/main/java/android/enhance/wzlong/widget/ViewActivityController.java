/*
 * Declares hooks a screen implements around view creation, its creation animation and finishing,
 * plus an animation-listener adapter that hands the animated view to an abstract callback once the
 * animation ends.
 */
package android.enhance.wzlong.widget;

import android.view.View;
import android.view.animation.Animation;

public interface ViewActivityController {
	/**
	 * setContentView before
	 */
	public void onBeforeViewCreated();

	/**
	 * onViewCreatedAnim,as sync method
	 * 
	 */
	public void onViewCreatedAnim();

	public abstract class OnViewCreatedAnimListener implements Animation.AnimationListener {
		private View animView;

		public OnViewCreatedAnimListener(View animView) {
			this.animView = animView;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Passes on the view given to the constructor; start and repeat events do nothing.
			onViewCreatedAnim(animView);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		/**
		 * For onViewCreatedAnim animation end
		 */
		public abstract void onViewCreatedAnim(View animView);
	}

	/**
	 * Activity.finish before
	 */
	public void onBeforeViewDestroyed();

	/**
	 * Activity.finish after
	 */
	public void onAfterViewDestroyed();

	/**
	 * create view after
	 */
	public void onAfterViewCreated();
}
