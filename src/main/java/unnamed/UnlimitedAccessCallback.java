/*
 * Shared, stateless two-argument callback that unboxes the Boolean, casts the second argument to
 * UnlimitedAccess and then discards both; an argument of the wrong type fails with
 * ClassCastException.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.mivelor.zodiac.model.billing.UnlimitedAccess;

final class UnlimitedAccessCallback extends Lambda implements Function2 {
    public static final UnlimitedAccessCallback INSTANCE = new UnlimitedAccessCallback();

    UnlimitedAccessCallback() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        invoke(((Boolean) o).booleanValue(), (UnlimitedAccess) o1);
        return Unit.INSTANCE;
    }

    public final void invoke(boolean success, UnlimitedAccess unlimitedAccess) {
        // the result is ignored
    }
}
