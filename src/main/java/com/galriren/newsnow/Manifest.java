/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to use.
 */
package com.galriren.newsnow;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.galriren.newsnow.permission.C2D_MESSAGE";
    }
}
