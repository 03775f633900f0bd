/*
 * Declares an empty final class with no members at all.
 */
package lib.android.paypal.com.magnessdk;

public final class o_2 {
}
