/*
 * Declares an empty final class with no fields or methods.
 */
package fenririo.adrama.mobile.adapter;

public final class Placeholder {
}
