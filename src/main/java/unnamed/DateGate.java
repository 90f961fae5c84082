/*
 * Each method returns AppUtils.isFutureDate for a hard-coded date string, so the answer depends on
 * the device clock at call time. One check also requires UserPrefs.getLtvTestUser to be true.
 */
package unnamed;

public final class DateGate {
    private DateGate() {
    }

    public static boolean isJuly2019Reached() {
        return AppUtils.INSTANCE.isFutureDate("2019-07-01");
    }

    public static boolean isSeptember2019Reached() {
        return AppUtils.INSTANCE.isFutureDate("2019-09-30");
    }

    public static boolean isNovember2019Reached() {
        return AppUtils.INSTANCE.isFutureDate("2019-11-16");
    }

    public static boolean isFebruary2020Reached() {
        // The flag is tested first, and && skips the date check entirely when the flag is false.
        return UserPrefs.INSTANCE.getLtvTestUser() && AppUtils.INSTANCE.isFutureDate("2020-02-06");
    }

    public static boolean isSeptember2019ReachedSecond() {
        return AppUtils.INSTANCE.isFutureDate("2019-09-30");
    }

    public static final DateGate INSTANCE = new DateGate();
}
