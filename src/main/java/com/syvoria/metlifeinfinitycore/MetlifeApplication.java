/*
 * Sets up process-wide services when the app process starts. It publishes itself as a static
 * singleton and fills its injected fields through RoboGuice. It then reads the server base URL
 * from the injected package configuration and configures crash reporting and the Universal Image
 * Loader. Finally it picks a form-factor label from screen density and resets locale settings.
 * Steps in onCreate depend on order: the singleton must be set before the debug flag is read
 * through it, and injection must finish before the configuration is read.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.CrashReporter;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.utilities.DebugUtils;
import com.syvoria.utilities.ILocaleUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import roboguice.RoboGuice;

public class MetlifeApplication extends Application {

	private static final String SMALL_FORM_FACTOR = "MobileSmall";
	private static final String MEDIUM_FORM_FACTOR = "MobileMedium";
	private static final String LARGE_FORM_FACTOR = "MobileLarge";

	/**
	 * Null until onCreate runs, so getInstance returns null before the Application is created.
	 */
	private static MetlifeApplication sInstance;

	@Inject
	private IPackageConfiguration mPackageConfiguration;

	@Inject
	private ILocaleUtil mLocaleUtil;

	private String mServerUrl;
	private String mFormFactor;

	public static MetlifeApplication getInstance() {
		return sInstance;
	}

	public IPackageConfiguration getPackageConfiguration() {
		return mPackageConfiguration;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AutoTagLogger.setLogLevel(AutoTagLogger.LogLevel.Disabled);
		// Assigned before injection and DebugUtils, because the next steps reach the application
		// through sInstance.
		sInstance = this;
		// Initialize Guice
		RoboGuice.getInjector(this).injectMembers(this);

		// Set Indication of Debug Mode
		DebugUtils.setIsDebuggable(sInstance.getApplicationInfo());

		// Only the starting value; setServerUrl can replace it later, and getServerUrl returns
		// whatever was set last.
		mServerUrl = mPackageConfiguration.getServerUrlBase();
		CrashReporter.init(this);
		
		ImageLoader.getInstance().init(getDefaultImageLoaderConfiguration(this));
		setFormFactor();
		doLanguageSet();
	}

	private void doLanguageSet() {
		mLocaleUtil.resetLocaleSettings();
	}
	
	private void setFormFactor() {
		float density = getResources().getDisplayMetrics().density;
		// Density buckets: 0.75 or 1.0 gives small, 1.5 gives medium, and 2.0 or 3.0 falls through
		// to large.
		if (density <= 1.0f) {
			mFormFactor = SMALL_FORM_FACTOR;
		} else if (density > 1.0f && density < 2.0f) {
			mFormFactor = MEDIUM_FORM_FACTOR;
		} else {
			mFormFactor = LARGE_FORM_FACTOR;
		}
	}
	
	public ImageLoaderConfiguration getDefaultImageLoaderConfiguration(
			Context context) {
		// Decoded images are capped at 1280x800 for both caches. The memory cache is an LRU of 96
		// MiB (96*1024*1024 bytes), the disk cache is 1 GiB, and disk file names come from hash
		// codes.
		return new ImageLoaderConfiguration.Builder(context)
			.memoryCacheExtraOptions(1280, 800)
			.diskCacheExtraOptions(1280, 800, null)
			.memoryCache(new LruMemoryCache(96 * 1024 * 1024))
			.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.diskCacheSize(1024 * 1024 * 1024)
			.defaultDisplayImageOptions(getDefaultDisplayOptions())
			.build();
	}
	
	public DisplayImageOptions getDefaultDisplayOptions() {
		// new Handler() binds to the calling thread's Looper; here that is the main thread,
		// because this is reached from onCreate.
		return new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(0)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler())
		.build();
	}

	public Intent createLogoutIntent() {
		return SplashActivity.createLogoutIntent(this);
	}

	public String getFormFactor() {
		return mFormFactor;
	}
	
	public String getServerUrl() {
		return mServerUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.mServerUrl = serverUrl;
	}
}
