/*
 * Stand-in for the runtime-permissions helper library, which no registry here serves: the callback
 * that Permissions.check calls once every permission asked for is granted.
 */
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {

    public abstract void onGranted();
}
