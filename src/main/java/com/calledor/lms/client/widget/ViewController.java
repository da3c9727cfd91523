package com.calledor.lms.client.widget;

import android.enhance.wzlong.dao.ISqlClientDao;
import android.view.View;
import android.view.animation.Animation;

import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.ICommunication;

/**
 * @功能描述 定义基本的视图控制接口
 * 
 */
public interface ViewController {

	/**
	 * @功能描述 获取当前学习伴伴典型的{@link LearnMateActivity}
	 * @return
	 */
	public LearnMateActivity getLearnMateActivity();

	/**
	 * @功能描述 展示指定的页面
	 * @param view
	 *            表示需要被展示的页面(独立页面或父页面)
	 * @param animation
	 *            表示需要被设置的切换动画
	 */
	public void show(View view, Animation animation);

	/**
	 * @功能描述 获取当前学习伴的通信层处理句柄
	 * @return
	 */
	public ICommunication getICommunication();

	/**
	 * @功能描述 获取当前学习伴的数据库操作处理句柄
	 * @return
	 */
	public ISqlClientDao getISqlClientDao();

}
