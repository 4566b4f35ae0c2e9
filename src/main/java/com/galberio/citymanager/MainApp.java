/*
 * Sets up app-wide services once the base application has been created: the custom toast layout, a
 * global image loader with memory and disk caches, and a one-shot, high-accuracy AMap location
 * request. The application registers itself as the location listener, so the fix arrives in
 * onLocationChanged. That method saves plausible latitude and longitude into the inherited
 * preferences and then stops the client. It also serves as the database listener, but only logs
 * create and upgrade events. onTerminate releases the location client.
 */
package com.galberio.citymanager;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galberio.easyandroid.FFApplication;
import com.galberio.easyandroid.db.FFDBListener;
import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.views.CustomToast;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainApp extends FFApplication implements FFDBListener, AMapLocationListener {
	/** 默认图片设置 */
	public static DisplayImageOptions defaultOptions = null;
	public static DisplayImageOptions userOptions = null;
	/** 缓存文件夹 */
	private File cacheDir = null;
	/** ImageLoader配置 */
	private ImageLoaderConfiguration config = null;
	/** 定位相关 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Interval handed to the location option, in milliseconds, so 1000 is one second.
	 */
	private final int INTERVER_TIME = 1000;

	@Override
	protected void onAfterCreateApplication() {
		super.onAfterCreateApplication();
		initToasts();
		initImageLoader();
		// init must run before startLoc, because startLoc uses the locationClient and
		// locationOption that init creates.
		init();
		startLoc();
	}

	// 初始化Toast
	private void initToasts() {
		CustomToast.inits(R.layout.view_toast, R.id.tv_toast);
	}

	/**
	 * 初始化ImageLoader
	 * */
	private void initImageLoader() {
		// 缓存文件夹
		cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// Default options for every display call: the user drawable for stub, empty URI and
		// failure, a one-second delay before loading, and caching in memory and on disk. They are
		// built first so the loader configuration below can refer to them.
		defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user)
				.showImageForEmptyUri(R.drawable.user)
				.showImageOnFail(R.drawable.user).resetViewBeforeLoading()
				.delayBeforeLoading(1000).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
		// The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes. The disk cache keeps
		// JPEG copies at quality 75, sized to the inherited display dimensions, named by hash
		// code, with no size limit. Three below-normal-priority threads process requests in FIFO
		// order.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(display_width, display_height)
				.discCacheExtraOptions(display_width, display_height,
						Bitmap.CompressFormat.JPEG, 75).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getApplicationContext()))
				.imageDecoder(
						new BaseImageDecoder())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.enableLogging().defaultDisplayImageOptions(defaultOptions)
				.build();
		// ImageLoader is a singleton, so this configuration applies to every later getInstance
		// call in the app.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FFLogger.i(this, "database onCreate path=" + db.getPath());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FFLogger.i(this, "database onUpgrade version=" + newVersion + "db path=" + db.getPath());
	}

	// 初始化定位
	private void init() {
		locationClient = new AMapLocationClient(this.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		locationOption.setInterval(INTERVER_TIME);
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
	}

	// 开始定位
	public void startLoc() {
		// Once-location and address lookup are set on every call, so each startLoc asks for a
		// single fix.
		initOption();
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	// 初始化参数
	private void initOption() {
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(true);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// The null check makes a second call do nothing; clearing the fields drops references to
		// the destroyed client.
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		if (loc != null) {
			// Latitude is written under lat only when its decimal text starts with 3. For example,
			// 31.23 is stored, while 0.0 is skipped.
			Log.i("galberio", "lat " + loc.getLatitude() + ","
					+ "long " + loc.getLongitude());
			// 若不是正确的经纬度，则不更新记录，但仍然不再继续定位
			if(String.valueOf(loc.getLatitude()).startsWith("3"))
				prefer.setDouble("lat", loc.getLatitude());
			// Longitude is written under lng only when its text starts with 1: 121.47 is stored,
			// 0.0 or a negative value is not. Each coordinate is checked on its own, so one can
			// update while the other keeps its old stored value.
			if(String.valueOf(loc.getLongitude()).startsWith("1"))
				prefer.setDouble("lng", loc.getLongitude());
			// The client is stopped whether or not either value passed its check.
			locationClient.stopLocation();
		}
	}
}
