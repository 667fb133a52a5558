/*
 * Declares an empty final class with no fields or methods.
 */
package fenririo.adrama.ui;

public final class ReservedStubOne {
}
