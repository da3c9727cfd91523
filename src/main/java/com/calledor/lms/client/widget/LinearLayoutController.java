/*
 * Hosts one child view at a time for a LearnMateActivity and gives hosted views access to that
 * activity, its communication object and its SQL DAO. Every constructor casts its context to
 * LearnMateActivity, so any other context throws ClassCastException. show swaps views and runs
 * ViewActivityController hooks in a fixed order: old view before-destroy, removal, after-destroy,
 * then new view before-create, add, after-create, and finally the created-animation hook, through
 * the animation listener or immediately.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.dao.ISqlClientDao;
import android.enhance.wzlong.widget.ViewActivityController;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.ICommunication;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class LinearLayoutController extends LinearLayout implements ViewController {

	private LearnMateActivity learnMateActivity;
	
	public LinearLayoutController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.learnMateActivity = (LearnMateActivity)context;
	}

	public LinearLayoutController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.learnMateActivity = (LearnMateActivity)context;
	}

	public LinearLayoutController(Context context) {
		super(context);
		this.learnMateActivity = (LearnMateActivity)context;
	}

	@Override
	public void show(final View view, Animation animation) {
		// Only child 0 is treated as the current view; removeAllViews drops any other children
		// without hooks.
		if(this.getChildCount() > 0){
			View oldView = this.getChildAt(0);
			if(oldView instanceof ViewActivityController){
				((ViewActivityController)oldView).onBeforeViewDestroyed();
			}
			this.removeAllViews();
			if(oldView instanceof ViewActivityController){
				((ViewActivityController)oldView).onAfterViewDestroyed();
			}
		}
		if(view instanceof ViewActivityController){
			((ViewActivityController)view).onBeforeViewCreated();
		}
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// After-created and animation hooks run only while the view is still a child of this
		// controller.
		if(view instanceof ViewActivityController && view.getParent() == this){
			((ViewActivityController)view).onAfterViewCreated();
		}
		if(animation != null){			
			// The hook runs through the listener and checks the parent again, because the view may
			// have been replaced while the animation ran.
			animation.setAnimationListener(new ViewActivityController.OnViewCreatedAnimListener(view){
				@Override
				public void onViewCreatedAnim(View view) {
					if(view instanceof ViewActivityController && view.getParent() == LinearLayoutController.this){
						((ViewActivityController)view).onViewCreatedAnim();
					}
				}
			});
			view.startAnimation(animation);
		}else {
			if(view instanceof ViewActivityController && view.getParent() == this){
				((ViewActivityController)view).onViewCreatedAnim();
			}
		}
	}

	@Override
	public LearnMateActivity getLearnMateActivity() {
		return this.learnMateActivity;
	}

	@Override
	public ICommunication getICommunication() {
		// Read from the activity on every call rather than cached here.
		return this.learnMateActivity.communication;
	}

	@Override
	public ISqlClientDao getISqlClientDao() {
		return this.learnMateActivity.sqlClientDao;
	}

}
