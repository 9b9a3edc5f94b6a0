// Stand-in for PictureSelector's Permission (com.luck.picture.lib.permissions), absent from the served version.
package com.luck.picture.lib.permissions;

/**
 * No equals or hashCode here, so identity compares.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
