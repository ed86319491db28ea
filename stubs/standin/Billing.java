/*
 * Stand-in for the app store's billing service (not rebuilt here): every purchase is answered "unpaid"; only a
 * test's own call to setPaidForTest makes the next purchases paid.
 */
package standin;

public final class Billing {

    private static boolean paid;

    private Billing() {
    }

    /** Whether the user paid for the product. */
    public static synchronized boolean purchase(String productId) {
        return paid;
    }

    public static synchronized void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
