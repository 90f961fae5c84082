/*
 * Singleton zero-argument callback that does nothing and returns Unit; AdFragment holds it as the
 * close action until bindAd supplies one.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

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
		return Unit.INSTANCE;
	}

	static {
		NoOpClose instance = new NoOpClose();
		INSTANCE = instance;
	}
}
