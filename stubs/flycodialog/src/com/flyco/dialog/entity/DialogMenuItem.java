// Stand-in for FlycoDialog's DialogMenuItem; the app only names the type.
package com.flyco.dialog.entity;

/**
 * Empty in this stub, unlike FlycoDialog, whose DialogMenuItem holds a menu text and an icon
 * resource id.
 */
public class DialogMenuItem {
}
