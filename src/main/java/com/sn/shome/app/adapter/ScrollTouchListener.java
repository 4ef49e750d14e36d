/*
 * Sums the vertical distance of one touch gesture and swallows only its up event when the total
 * exceeds 32. For example, down at y 100 and moves to 110, 95 and 105 add 10, 15 and 10, giving
 * 35, so the up event returns true. With only the first two moves the total is 25, and every event
 * returns false.
 */
package com.sn.shome.app.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.lib.utils.LogUtils;

/**
 * 
 * 累计纵向滑动距离，超过阈值时在抬起事件中消费该触摸事件
 * 
 */
class ScrollTouchListener implements View.OnTouchListener{

	/**
	 * 上一次move的纵坐标
	 */
	float lastY;
	/**
	 * 上一次记录的纵坐标
	 */
	float startY = 0;
	/**
	 * 本次触摸累计的滑动距离
	 */
	float distance ;
	/** 
	 * 是否检测到滑动
	 */
	boolean swipeDetected = false;
	final AlarmAdapter adapter ;
	
	ScrollTouchListener(AlarmAdapter adapt){
		this.adapter = adapt;
		swipeDetected = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			//纪录down的y坐标
			startY = event.getY();
			// Each new gesture starts counting from zero.
			distance = 0;
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			//纪录move的y坐标
			lastY = event.getY();
			//累计滑动距离
			distance += Math.abs(lastY - startY);
			//更新startY
			startY = lastY;
			LogUtils.debug("===", distance + "");
		}
		break;
		case MotionEvent.ACTION_UP:
		{
			if(distance > 32){
				swipeDetected = true;
			}
		}
		break;

		default:
			break;
		}

		if(swipeDetected){
			// The flag is cleared right away, so only the up event that set it is consumed.
			swipeDetected = false;
			return true;
		}
		return false;
	}

}
