/*
 * Static power helpers: one lights the screen, one keeps the CPU running, and one asks the user to
 * exempt the app from battery optimization. Both wake locks are acquired without a timeout, so
 * each returned lock stays held until its caller releases it.
 */
package com.jalreren.android.fan.videoalarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

public class ContextUtils {

	/**
	 * 设备熄屏时尝试点亮并保持屏幕，需要Manifest配置<android.permission.WAKE_LOCK>
	 *
	 * @return 熄屏时返回已持有的WakeLock，否则返回null
	 */
	public static PowerManager.WakeLock wakeScreen(Context context) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// isInteractive replaces isScreenOn from API 20; both report whether the screen is on.
		boolean screenOff = android.os.Build.VERSION.SDK_INT >= 20
				? !pm.isInteractive()
				: !pm.isScreenOn();

		if (screenOff) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time instead of only keeping an
			// already lit screen on.
			@SuppressLint("InvalidWakeLockTag")
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeUp:Screen");
			wakeLock.acquire();
			return wakeLock;
		}
		return null;
	}

	public static PowerManager.WakeLock wakeCpu(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial lock keeps only the CPU running while the screen may still turn off;
		// DemoService acquires it through tryWakeLock and releases it there or in onDestroy.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeUp:Cpu");
		wakeLock.acquire();
		return wakeLock;
	}

	/**
	 * 请求关闭应用DOZE模式
	 */
	public static void requestIgnoreBatteryOptimization(Activity activity) {
		try {
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
				boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
				if (!hasIgnored) {
					// The app needs the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission in its
					// manifest for this intent, and the dialog opens only when some activity
					// resolves it.
					Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + activity.getPackageName()));
					ComponentName resolvedComponent = intent.resolveActivity(activity.getPackageManager());
					if (resolvedComponent != null) {
						intent.setComponent(resolvedComponent);
						activity.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as the missing permission, is logged and swallowed, so the caller
			// carries on without the exemption.
			Log.e(ContextUtils.class.getName(), e.getMessage(), e);
		}
	}
}
