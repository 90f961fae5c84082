/*
 * Singleton zero-argument callback whose invoke does nothing and returns Unit; ScrollWatcher uses
 * it as the fail callback until setFailCallback replaces it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NoOpAction extends Lambda implements Function0 {
	public static final NoOpAction INSTANCE;

	public final void noop() {
	}

	NoOpAction() {
		super(0);
	}

	@NotNull
	@Override
	public Object invoke() {
		this.noop();
		return Unit.INSTANCE;
	}

	static {
		NoOpAction instance = new NoOpAction();
		INSTANCE = instance;
	}
}
