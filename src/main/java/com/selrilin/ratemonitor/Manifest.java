/*
 * Holds the app's custom C2D_MESSAGE permission name, built on its package name, as a constant.
 */
package com.selrilin.ratemonitor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.selrilin.ratemonitor.permission.C2D_MESSAGE";
    }
}
