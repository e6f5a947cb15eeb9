/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.selvidex.camera_googlyeyes;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.selvidex.camera_googlyeyes.permission.C2D_MESSAGE";
    }
}
