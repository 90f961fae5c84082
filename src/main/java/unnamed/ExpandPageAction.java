/*
 * Callback that slides its stored page animator in upward; navigate passes one to the background
 * animation's start call for the page that comes next.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExpandPageAction extends Lambda implements Function0 {
    final WishEntranceAnimator page;

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        WishEntranceAnimator.slide$default(this.page, WishEntranceAnimator.SlideKind.IN, WishEntranceAnimator.SlideDirection.UP, false, 0, 12, (Object) null);
    }

    ExpandPageAction(WishEntranceAnimator page) {
        super(0);
        this.page = page;
    }
}
