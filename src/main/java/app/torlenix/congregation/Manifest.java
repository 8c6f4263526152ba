/*
 * Holds custom permission names as string constants for code that refers to them.
 */
package app.torlenix.congregation;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="app.torlenix.congregation.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="app.torlenix.congregation.permission.MAPS_RECEIVE";
    }
}
