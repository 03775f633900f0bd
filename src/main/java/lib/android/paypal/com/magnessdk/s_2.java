/*
 * Declares an empty final class; it has no fields or methods.
 */
package lib.android.paypal.com.magnessdk;

public final class s_2 {
}
