/*
 * Configures the process-wide ImageLoader singleton for disc and memory caching when the app
 * process starts, then starts push registration unless Utils reports an existing binding. Other
 * classes reach the configured loader through getImageLoader.
 */
package com.melmevex.five_gapp;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.melmevex.five_gapp.push.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainApplaction extends FrontiaApplication {
	
	private ImageLoader imageLoader=ImageLoader.getInstance();
	
	public void onCreate() {
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		initImageLoader(this);
		initQihoo(this);
		startPush();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	private void initQihoo(Context context) {
	}
	
	public void startPush() {
		 // Only when Utils.hasBind reports false is PushManager.startWork called, with the api_key
		 // meta value read through Utils.getMetaValue.
		 if(!Utils.hasBind(getApplicationContext())) {
			 PushManager.startWork(getApplicationContext(),0,Utils.getMetaValue(this, "api_key"));
		 }
	}
	
	
	private void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// Uses three loader threads just below normal priority and a 5 MB memory cache
		// (5*1024*1024 = 5,242,880 bytes) that keeps one size per image. It also sets a disc cache
		// in the app's cache directory, capped at 10 MB and 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheSize(5 * 1024 * 1024)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheSize(10 * 1024 * 1024)
		.discCacheFileCount(100)
		.build();
		imageLoader.init(config);
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}	
}
