/*
 * Pairs one coin type with a wishes array; the array is stored and returned without copying, so
 * edits to its elements show through every reader.
 */
package unnamed;

import com.mivelor.zodiac.model.billing.Wish;

import org.jetbrains.annotations.NotNull;

public final class CoinWishesHolder {

    private final CoinType coin;
    private final Wish[] wishes;

    public CoinWishesHolder(@NotNull CoinType coin, @NotNull Wish[] wishes) {
        this.coin = coin;
        this.wishes = wishes;
    }

    @NotNull
    public final CoinType getCoin() {
        return coin;
    }

    @NotNull
    public final Wish[] getWishes() {
        return wishes;
    }
}
