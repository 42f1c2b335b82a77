/*
 * Holds permission name constants: a package-specific messaging permission and external storage
 * write.
 */
package net.cynelin.pagetoflip;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.cynelin.pagetoflip.backspin.permission.C2D_MESSAGE";
        public static final String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
