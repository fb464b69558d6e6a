/*
 * A ScrollView that leaves horizontal swipes to its children. It adds up the absolute movement on
 * each axis since the last ACTION_DOWN, and once horizontal travel exceeds vertical travel it
 * stops intercepting the gesture.
 */
package com.soltarix.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EditScrollView extends ScrollView {
	float xDistance=0,yDistance=0,xlast=0,ylast=0;
	private boolean canScroll;

	public EditScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			return false;
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xlast=ev.getX();
			ylast=ev.getY();			
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX=ev.getX();
			final float curY=ev.getY();
		    
			// Example: a touch down at (0,0) that moves to (30,10) gives xDistance 30 against
			// yDistance 10, so the child keeps the gesture.
			xDistance+=Math.abs(curX-xlast);
			yDistance+=Math.abs(curY-ylast);
			xlast=curX;
			ylast=curY;
			// 横向滑动时不拦截，交给子控件处理
			if(xDistance>yDistance){
				return false;
			}
			default:
				break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	
		
			return super.onTouchEvent(ev);
		
	}
}
