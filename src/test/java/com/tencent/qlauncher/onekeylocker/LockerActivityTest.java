/*
 * Robolectric tests that start the lock activity through the package's launch intent and check how
 * it uses the device admin and the keyguard. With an active admin, it locks the screen and
 * re-enables a disabled keyguard lock, except on one phone model where the lock is left alone.
 * Without an admin, it asks for activation. If locking throws, it shows an error toast and still
 * re-enables the keyguard lock. Every path must finish the activity.
 */
package com.tencent.qlauncher.onekeylocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(app, LockerDeviceAdminReceiver.class);
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);

    /** Starts the package's launch intent, as a phone's launcher does. */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also checks that the manifest's launcher entry resolves to LockerActivity, not just that
        // the class works when built directly.
        assertEquals(LockerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so whatever the activity does in those callbacks
        // has happened before the caller checks isFinishing.
        return Robolectric.buildActivity(LockerActivity.class, intent).setup().get();
    }

    private static KeyguardManager keyguard() {
        return RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
    }

    private static KeyguardManager.KeyguardLock keyguardLock() {
        // The tests rely on every call reaching the same enabled state, since one call disables
        // the lock and a later call checks it.
        return keyguard().newKeyguardLock("test");
    }

    @Test
    public void tapLocksScreenWithActiveAdmin() {
        shadowOf(dpm).setActiveAdmin(admin);
        // Disabling first lets the test see the activity turn the keyguard lock back on.
        keyguardLock().disableKeyguard();
        assertTrue(launch().isFinishing());
        assertTrue(keyguard().isKeyguardLocked());
        assertTrue(shadowOf(keyguardLock()).isEnabled());
    }

    @Test
    public void me525LocksScreenAndLeavesKeyguardLockAlone() {
        // The model is padded with spaces, so the test expects the activity's model match to
        // tolerate them.
        ShadowBuild.setModel(" Motorola ME525+ ");
        shadowOf(dpm).setActiveAdmin(admin);
        keyguardLock().disableKeyguard();
        assertTrue(launch().isFinishing());
        assertTrue(keyguard().isKeyguardLocked());
        // Still disabled from the earlier disableKeyguard call, showing the activity skipped
        // re-enabling on this model.
        assertFalse(shadowOf(keyguardLock()).isEnabled());
    }

    @Test
    public void tapWithoutAdminAsksToActivateIt() {
        Activity activity = launch();
        assertTrue(activity.isFinishing());
        assertFalse(keyguard().isKeyguardLocked());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started.getAction());
        assertEquals(admin, started.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app.getString(R.string.app_name),
                started.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
    }

    @Test
    public void receiverIsDeviceAdminWithForceLock() throws Exception {
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setPackage(app.getPackageName());
        DeviceAdminInfo info = new DeviceAdminInfo(app, app.getPackageManager()
                .queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA).get(0));
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, info.getActivityInfo().permission);
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    /** Notes whether the keyguard lock is enabled, then fails. */
    @Implements(DevicePolicyManager.class)
    public static class FailingLockShadow extends ShadowDevicePolicyManager {
        /**
         * Static so the test can read what the shadow saw; it is only set if lockNow runs.
         */
        static boolean keyguardLockEnabledAtLock;

        @Implementation
        protected void lockNow() {
            keyguardLockEnabledAtLock = shadowOf(keyguardLock()).isEnabled();
            throw new SecurityException("no force-lock policy");
        }
    }

    @Test
    @Config(shadows = FailingLockShadow.class)
    public void failedLockToastsAndReenablesKeyguardLock() {
        shadowOf(dpm).setActiveAdmin(admin);
        assertTrue(launch().isFinishing());
        // Nothing in this test disabled the lock beforehand, so false means the activity disabled
        // it before calling lockNow.
        assertFalse(FailingLockShadow.keyguardLockEnabledAtLock);
        assertEquals(app.getString(R.string.device_manager_error), ShadowToast.getTextOfLatestToast());
        // The activity re-enabled the lock even though lockNow threw.
        assertTrue(shadowOf(keyguardLock()).isEnabled());
    }
}
