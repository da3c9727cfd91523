package android.enhance.wzlong.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.os.PowerManager;

/**
 * 
 * @Description: Lock screen processing tool classes<br>
 * 
 */
public class ScreenLockUtil {

	private static PowerManager.WakeLock sWakeLock = null;

	private ScreenLockUtil() {

	}

	/**
	 * @Description: Wakes the screen and keeps it on until release() is called
	 */
	public static final void acquire() {
		// Only one lock exists. Repeated acquire() calls are no-ops until release(), so the calls
		// don't nest.
		if (sWakeLock == null) {
			PowerManager mPowerManager = (PowerManager) BaseApplication.getAppContext()
					.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. ON_AFTER_RELEASE keeps it on a
			// while after release.
			sWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SYS_TAG");
			sWakeLock.acquire();
		}
	}

	/**
	 * @Description: Releases the wake lock taken by acquire()
	 */
	public static final void release() {
		if (sWakeLock != null) {
			sWakeLock.release();
			// Clearing the field lets the next acquire() build a fresh lock.
			sWakeLock = null;
		}
	}

	/**
	 * @Description: Disables the keyguard if it is showing
	 */
	public static final void releaseScreenLock() {
		KeyguardManager mKeyguardManager = (KeyguardManager) BaseApplication.getAppContext()
				.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("SYS_TAG");
		// The keyguard is disabled only while it shows. The KeyguardLock is not kept, so nothing
		// here re-enables it.
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mKeyguardLock.disableKeyguard();
		}
	}
}
