/*
 * Turns scrolling and touches on a container into calls of one callback. onScrollChange forwards
 * every change to the scroll callback. It then invokes the fail callback once the view passes
 * three quarters of its scroll range while IDLE, and moves to BUSY so later scroll events skip it
 * until setState changes the state. onTouch invokes the same callback on ACTION_UP while the state
 * is FAIL.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function5;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;

public final class ScrollWatcher implements View.OnScrollChangeListener, View.OnTouchListener {

	/*
	  INSTANCE PROPERTIES
	 */
	private ScrollState state;

	private Function0<Unit> failCallback;

	private Function5<? super View, ? super Integer, ? super Integer, ? super Integer, ? super Integer, Unit> scrollCallback;

	public enum ScrollState {
		IDLE, FAIL, BUSY, DONE
	}

	/*
	  INSTANCE GETTERS & SETTERS
	 */
	public ScrollState getState() {
		return state;
	}

	public void setState(ScrollState s) {
		this.state = s;
	}

	/*
	  PUBLIC METHODS
	 */
	{
		state = ScrollState.IDLE;
		failCallback = NoOpAction.INSTANCE;
		scrollCallback = NoOpScrollCallback.INSTANCE;
	}

	@Override
	public void onScrollChange(@NotNull View view, int x, int y, int oldX, int oldY) {
		scrollCallback.invoke(view, x, y, oldX, oldY);

		if (view instanceof ViewGroup) {
			ViewGroup vG = ((ViewGroup) view);
			View child = vG.getChildAt(0);
			// The scroll range is the child height minus the viewport height: a 2000-pixel child
			// in an 800-pixel view gives 1200, so any y above 900 triggers.
			if (y > (child.getMeasuredHeight() - vG.getMeasuredHeight()) * 0.75
					&&
					state == ScrollState.IDLE) {
				state = ScrollState.BUSY;
				triggerRetry();
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (state == ScrollState.FAIL && event != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				failCallback.invoke();
			}
		}

		// Returning false leaves the touch unconsumed, so the view still scrolls and handles
		// clicks.
		return false;
	}


	public void setFailCallback(@NotNull Function0<Unit> f) {
		failCallback = f;
	}

	public void triggerRetry() {
		failCallback.invoke();
	}
}
