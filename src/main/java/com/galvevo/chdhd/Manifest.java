/*
 * Holds permission name strings as constants for code that refers to them by field.
 */
package com.galvevo.chdhd;

public final class Manifest {
    public static final class permission {
        public static final String INSTALL_PACKAGES="android.permission.INSTALL_PACKAGES";
        public static final String chdhd= "getui.permission.GetuiService.com.qbkj.chdhd";
    }
}
