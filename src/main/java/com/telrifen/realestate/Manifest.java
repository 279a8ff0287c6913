/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.telrifen.realestate;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telrifen.realestate.permission.C2D_MESSAGE";
    }
}
