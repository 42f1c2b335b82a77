/*
 * Holds process-wide settings in static fields: the API key and server choice read from manifest
 * metadata, an error listener and an import filter. init must run first. It fails with
 * IllegalStateException when the key is missing, adds a stored access token as a header, queues a
 * sync task and checks whether the push library is on the classpath. When the library is absent,
 * the push methods do nothing and isPushEnabled reports false.
 */
package net.cynelin.pagetoflip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import net.cynelin.pagetoflip.network.HeaderProvider;
import net.cynelin.pagetoflip.network.SyncTask;
import net.cynelin.pagetoflip.network.SyncTaskQueue;
import net.cynelin.pagetoflip.push.ParsePushHelper;

import org.json.JSONObject;

public class PageToFlip
{
	/**
	 * Set by init; the push helper is called only when this is true.
	 */
	private static boolean sParsePushHelperIncluded;

	private static final String[] SERVERS =
	{
		"https://distserver.page2flip.com",
		"http://distserver-pre.page2flip.com",
		"http://devserver.example/distserver",
	};

	/**
	 * Index into SERVERS taken from the SERVER metadata; getInt yields 0 when the entry is absent,
	 * which selects the first entry.
	 */
	private static int sServerIndex = 0;
	private static final String META_API_KEY = "net.cynelin.pagetoflip.API_KEY";
	private static final String FAIL_MESSAGE = "page2flip API Key not found in manifest. Please make sure to add <meta-data android:name=\"net.cynelin.pagetoflip.API_KEY\" android:value=\"your-api-key\" /> to your manifest file.";
	private static String sApiKey;
	private static final String META_SERVER_KEY = "net.cynelin.pagetoflip.SERVER";
	private static ErrorListener sErrorListener;
	private static ImportClosure sImportClosure;

	public static void init(Context context)
	{
		try
		{
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null)
			{
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null && applicationInfo.metaData != null)
				{
					sApiKey = applicationInfo.metaData.getString(META_API_KEY);
					sServerIndex = applicationInfo.metaData.getInt(META_SERVER_KEY);
				}
				else
				{
					// Thrown inside the try, so the catch below rewraps it with FAIL_MESSAGE.
					throw new IllegalStateException();
				}
			}
			else
			{
				// Without a package manager init returns early, leaving the key unset and queuing
				// no sync.
				return;
			}
		}
		catch (Throwable t)
		{
			throw new IllegalStateException(FAIL_MESSAGE, t);
		}

		// Catches metadata that exists but holds no key or an empty one.
		if (TextUtils.isEmpty(sApiKey))
		{
			throw new IllegalStateException(FAIL_MESSAGE);
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String accessToken = preferences.getString("net.cynelin.pagetoflip.ACCESS_TOKEN", null);
		// A stored access token is registered as the X-AccessCode header field.
		if (!TextUtils.isEmpty(accessToken))
		{
			HeaderProvider.addHeaderField("X-AccessCode", accessToken);
		}

		SyncTaskQueue.getInstance().add(SyncTask.newInstance(), context);

		try
		{
			// Attempt to see if we have the push library in the build.
			Class.forName("com.parse.Parse");
			sParsePushHelperIncluded = true;
		}
		catch (ClassNotFoundException e)
		{
			Log.w("PageToFlip", "Push disabled because of missing net.cynelin.pagetoflip.android:push-parse dependency");
			sParsePushHelperIncluded = false;
		}

		if (sParsePushHelperIncluded)
		{
			ParsePushHelper.synchronizePushState(context);
		}
	}

	public static String getApiKey()
	{
		return sApiKey;
	}

	public static void setPushEnabled(Context context)
	{
		if (sParsePushHelperIncluded)
		{
			ParsePushHelper.setPushEnabled(context);
		}
	}

	public static void setPushDisabled(Context context)
	{
		if (sParsePushHelperIncluded)
		{
			ParsePushHelper.setPushDisabled(context);
		}
	}

	public static boolean isPushEnabled()
	{
		// False without the library, and the helper is not called then.
		return sParsePushHelperIncluded && ParsePushHelper.isPushEnabled();
	}

	public interface ErrorListener
	{
		void onError(Throwable t);
	}

	public static void setErrorListener(ErrorListener errorListener)
	{
		sErrorListener = errorListener;
	}

	public static void onError(Throwable t)
	{
		// Errors are dropped when no listener is set.
		if (sErrorListener != null)
		{
			sErrorListener.onError(t);
		}
	}

	public static String getServer()
	{
		return SERVERS[sServerIndex];
	}

	public interface ImportClosure
	{
		boolean shouldImportCategory(JSONObject category);
		boolean shouldImportDocument(JSONObject document);
	}

	public static void setImportClosure(ImportClosure importClosure)
	{
		sImportClosure = importClosure;
	}

	public static ImportClosure getImportClosure()
	{
		// Null until setImportClosure is called.
		return sImportClosure;
	}
}
