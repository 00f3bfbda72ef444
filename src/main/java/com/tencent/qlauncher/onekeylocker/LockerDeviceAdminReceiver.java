/*
 * Device admin component that the locker activity checks and asks the user to activate.
 */
package com.tencent.qlauncher.onekeylocker;

import android.app.admin.DeviceAdminReceiver;

public class LockerDeviceAdminReceiver extends DeviceAdminReceiver {

}
