/*
 * A stateless Function0 singleton that does nothing and returns Unit, the default completion when
 * fadeIn's synthetic overload sees mask bit 4.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpFadeIn extends Lambda implements Function0 {
    public static final NoOpFadeIn INSTANCE = new NoOpFadeIn();

    public final void doNothing() {
    }


    NoOpFadeIn() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }
}
