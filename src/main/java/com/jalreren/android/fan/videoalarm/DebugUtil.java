/*
 * Logging aids for inspecting a runtime environment. getContextInfo gathers a Context's package
 * and directory paths, plus caller, title and launching Intent for an Activity, into an
 * insertion-ordered map that showContext logs on one line; enumerateDir logs every path below a
 * directory. The maps hold raw objects such as Set, ComponentName, Uri and Bundle, so their text
 * comes from each object's toString when the map is logged.
 */
package com.jalreren.android.fan.videoalarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class DebugUtil {

	public static Map<String, Object> getContextInfo(Context context) {
		// LinkedHashMap keeps the keys in insertion order, so the logged map reads in the order
		// written here.
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("className", context.getClass().getName());
		map.put("getPackageName", context.getPackageName());
		map.put("getPackageCodePath", context.getPackageCodePath());
		map.put("getPackageResourcePath", context.getPackageResourcePath());
		map.put("getOpPackageName", context.getOpPackageName());
		map.put("getCacheDir", context.getCacheDir().getAbsolutePath());
		map.put("getFilesDir", context.getFilesDir().getAbsolutePath());
		// Both are null while external storage is unavailable.
		File externalCacheDir = context.getExternalCacheDir();
		File obbDir = context.getObbDir();
		map.put("getExternalCacheDir", externalCacheDir != null ? externalCacheDir.getAbsolutePath() : null);
		map.put("getObbDir", obbDir != null ? obbDir.getAbsolutePath() : null);
		// getDataDir needs API 24, getNoBackupFilesDir and getCodeCacheDir need API 21; on older
		// devices these keys are simply absent.
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			map.put("getDataDir", context.getDataDir().getAbsolutePath());
		}
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			map.put("getNoBackupFilesDir", context.getNoBackupFilesDir().getAbsolutePath());
		}
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			map.put("getCodeCacheDir", context.getCodeCacheDir().getAbsolutePath());
		}
		// Activity-only details; the Intent is nested as its own map under getIntentInfo.
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			map.put("getCallingPackage", act.getCallingPackage());
			map.put("getLocalClassName", act.getLocalClassName());
			map.put("getTitle", act.getTitle().toString());
			if (act.getIntent() != null) {
				map.put("getIntentInfo", getIntentInfo(act.getIntent()));
			}
		}
		return map;
	}

	public static Map<String, Object> getIntentInfo(Intent intent) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("getAction", intent.getAction());
		map.put("getCategories", intent.getCategories());
		map.put("getPackage", intent.getPackage());
		map.put("getType", intent.getType());
		map.put("getComponent", intent.getComponent());
		map.put("getScheme", intent.getScheme());
		map.put("getData", intent.getData());
		map.put("getDataString", intent.getDataString());
		// getExtras yields null when the intent carries no extras.
		map.put("getExtras", intent.getExtras());
		return map;
	}

	public static void showContext(Context context) {
		Log.d(DebugUtil.class.getName(), "showContext()=>" + getContextInfo(context));
	}

	public static void enumerateDir(File dir) {
		Log.d(DebugUtil.class.getName(), dir.getAbsolutePath());
		// Depth-first: each path is logged before its children, and plain files are logged too, so
		// every entry in the tree appears once.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			//无权限读取的目录返回null
			if (files == null) {
				return;
			}
			for (File file : files) {
				enumerateDir(file);
			}
		}
	}
}
