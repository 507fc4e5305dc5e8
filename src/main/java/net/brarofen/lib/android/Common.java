package net.brarofen.lib.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Scanner;

/** Small app helpers. */
public class Common {
	public static void checkStoragePermission(Activity activity) {
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { permission }, 0);
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Asset as UTF-8 text, "" on failure. */
	public static String loadTextFile(Context context, String assetName) {
		try (Scanner scanner = new Scanner(context.getAssets().open(assetName), "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
		catch (IOException e) {
			return "";
		}
	}

	/** Uniform in [min, max]. */
	public static int getRandom(int max, int min) {
		return min + (int) (Math.random() * (max - min + 1));
	}
}
