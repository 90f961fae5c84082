/*
 * A stateless Function0 singleton that does nothing and returns Unit, the default completion when
 * fadeOut's synthetic overload sees mask bit 2.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpFadeOut extends Lambda implements Function0 {
    public static final NoOpFadeOut INSTANCE = new NoOpFadeOut();

    public final void doNothing() {
    }


    NoOpFadeOut() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }
}
