package unnamed;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Default scroll callback taking five arguments; it ignores all of them after checking that the
 * view is non-null.
 */
final class NoOpScrollCallback extends Lambda implements ScrollCallback {
	public static final NoOpScrollCallback INSTANCE;

	public final void onScroll(@NotNull View view, int x, int y, int oldX, int oldY) {
		Intrinsics.b(view, "<anonymous parameter 0>");
	}

	NoOpScrollCallback() {
		super(5);
	}

	@Override
	public Unit a(Object view, Object x, Object y, Object oldX, Object oldY) {
		// The generic arguments are cast back to View and Number, so callers must pass those
		// types.
		this.onScroll((View) view, ((Number) x).intValue(), ((Number) y).intValue(), ((Number) oldX).intValue(), ((Number) oldY).intValue());
		return Unit.a;
	}

	static {
		NoOpScrollCallback instance = new NoOpScrollCallback();
		INSTANCE = instance;
	}
}
