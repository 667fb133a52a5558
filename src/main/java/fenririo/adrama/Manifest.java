/*
 * Holds this package's custom permission names as string constants, grouped in a nested permission
 * class so code can refer to them by field.
 */
package fenririo.adrama;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_MOVIES_DATA="fenririo.adrama.ACCESS_MOVIES_DATA";
        public static final String ACCESS_VIDEO_DATA="fenririo.adrama.ACCESS_VIDEO_DATA";
        public static final String C2D_MESSAGE="fenririo.adrama.permission.C2D_MESSAGE";
    }
}
