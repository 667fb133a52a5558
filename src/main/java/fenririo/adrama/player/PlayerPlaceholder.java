/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package fenririo.adrama.player;

public final class PlayerPlaceholder {
}
