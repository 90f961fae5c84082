/*
 * Singleton five-argument scroll callback that ignores its input; ScrollWatcher holds it as its
 * scroll callback and calls it on every scroll change.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function5;

import android.view.View;

import org.jetbrains.annotations.NotNull;

final class NoOpScrollCallback extends Lambda implements Function5 {
	public static final NoOpScrollCallback INSTANCE;

	public final void onScroll(@NotNull View view, int x, int y, int oldX, int oldY) {
		Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
	}

	NoOpScrollCallback() {
		super(5);
	}

	@Override
	public Unit invoke(Object view, Object x, Object y, Object oldX, Object oldY) {
		// The arguments arrive boxed, and each offset is cast to Number and unboxed, so a
		// non-numeric argument throws ClassCastException before onScroll runs.
		this.onScroll((View) view, ((Number) x).intValue(), ((Number) y).intValue(), ((Number) oldX).intValue(), ((Number) oldY).intValue());
		return Unit.INSTANCE;
	}

	static {
		NoOpScrollCallback instance = new NoOpScrollCallback();
		INSTANCE = instance;
	}
}
