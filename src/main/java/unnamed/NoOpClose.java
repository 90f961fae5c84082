package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Default close action that does nothing, so invoking it never needs a null check.
 */
final class NoOpClose extends Lambda implements Function0 {
	public static final NoOpClose INSTANCE;

	public final void noop() {
		
	}

	NoOpClose() {
		super(0);
	}

	@NotNull
	@Override
	public Object invoke() {
		noop();
		return Unit.a;
	}

	static {
		NoOpClose instance = new NoOpClose();
		INSTANCE = instance;
	}
}
