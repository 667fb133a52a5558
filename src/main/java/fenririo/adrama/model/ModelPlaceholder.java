/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package fenririo.adrama.model;

public final class ModelPlaceholder {
}
