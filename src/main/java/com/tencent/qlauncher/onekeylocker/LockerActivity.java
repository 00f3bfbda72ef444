/*
 * Locks the screen as soon as the activity is created, then closes it. onCreate gets the device
 * policy service, the admin component for LockerDeviceAdminReceiver and a keyguard lock, flags
 * ME525 models, and calls lock. When the admin is active, lock brackets lockNow with keyguard
 * disable and re-enable. Otherwise it opens the system screen that asks the user to activate the
 * admin.
 */
package com.tencent.qlauncher.onekeylocker;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class LockerActivity extends Activity {
    private DevicePolicyManager devicePolicyManager;
    private ComponentName componentName;
    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * On ME525 devices the keyguard is not disabled and re-enabled around locking.
     */
    private boolean mIsMe525 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(this, LockerDeviceAdminReceiver.class);

        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (mKeyguardManager != null) {
            try {
                // If creating the lock fails it stays null, and lock then skips both keyguard
                // steps.
                mKeyguardLock = mKeyguardManager.newKeyguardLock(this.getPackageName());
            } catch (Exception e) {
                mKeyguardLock = null;
                e.printStackTrace();
            }
        }
        // Matches any model name containing me525, ignoring case and surrounding spaces, so "
        // ME525+ " counts.
        if (android.os.Build.MODEL.trim().toLowerCase().contains("me525")) {
            mIsMe525 = true;
        }
        // No layout is set, so creating the activity does nothing visible beyond the lock request.
        lock();
    }

    /**
     * <BR>[锁屏某些设备会锁不住，必须判空]
     */
    public void lock() {
        if (devicePolicyManager != null) {
            if (devicePolicyManager.isAdminActive(componentName)) {

                // This uses the same condition as the re-enable step below, so every disable is
                // paired with a re-enable.
                if (mKeyguardLock != null && !mIsMe525) {
                    try {
                        mKeyguardLock.disableKeyguard();
                    } catch (Exception e) {
                        // TODO: just catch the haven't permission exception
                        e.printStackTrace();
                    }
                }

                try {
                    devicePolicyManager.lockNow();
                } catch (Exception e) {
                    // If lockNow fails, a short error message is shown and the keyguard is still
                    // re-enabled afterwards.
                    Toast.makeText(this, R.string.device_manager_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                if (mKeyguardLock != null && !mIsMe525) {
                    try {
                        mKeyguardLock.reenableKeyguard();
                    } catch (Exception e) {
                        // TODO: just catch the haven't permission exception
                        e.printStackTrace();
                    }
                }
            } else {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
                // The app name is passed as the explanation shown on the activation screen.
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.app_name));
                startActivity(intent);
            }
        }
        // This runs on every path, including a null policy service, so the activity never stays
        // open.
        finish();
    }
}
