/*
 * A stateless Function0 singleton that does nothing and returns Unit, the default completion when
 * popup's synthetic overload sees mask bit 2.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpPopup extends Lambda implements Function0 {
    public static final NoOpPopup INSTANCE = new NoOpPopup();

    public final void doNothing() {
    }


    NoOpPopup() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }
}
