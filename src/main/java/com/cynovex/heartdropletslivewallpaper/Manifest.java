/*
 * Holds the string constant naming the app's C2D_MESSAGE permission so code can refer to it.
 */
package com.cynovex.heartdropletslivewallpaper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.cynovex.heartdropletslivewallpaper.permission.C2D_MESSAGE";
    }
}
