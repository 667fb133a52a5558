/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package fenririo.adrama.mobile.ui;

public final class UiPlaceholderOne {
}
