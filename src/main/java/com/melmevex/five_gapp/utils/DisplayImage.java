/*
 * Loads images into ImageViews through the application's shared Universal Image Loader instance,
 * with placeholder images for loading, failure and empty URIs, exact-stretched scaling and memory
 * plus disc caching. Network variants pass the URL through judgeImageUrl, which keeps absolute
 * http or https URLs and prefixes relative paths with a fixed image host; local variants hand the
 * URI over unchanged. Overloads that take a default icon or a corner radius build their own
 * options per call instead of the shared ones.
 */
package com.melmevex.five_gapp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melmevex.five_gapp.MainApplaction;
import com.melmevex.five_gapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class  DisplayImage 
{	
	Context       mContext = null;
	private DisplayImageOptions  options = null;
	private ImageLoader mImageLoader = null;

	public DisplayImage(Context __mContext) {
		mContext = __mContext;
		// The application context must be a MainApplaction, or this cast throws
		// ClassCastException.
		mImageLoader = ((MainApplaction) mContext
				.getApplicationContext()).getImageLoader();
		 // Shared by the two-argument displayImage and displayLocalImage.
		 options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default).showImageOnFail(R.drawable.image_default)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.image_default)
				.cacheInMemory().cacheOnDisc().build();
	}
	
	public void displayImage( String __url, ImageView __image )
	{
		String url = judgeImageUrl(__url);
		mImageLoader.displayImage(url, __image, options);
	}
	
	public void displayLocalImage( String __url, ImageView __image )
	{
		// No prefixing, so URIs with file or drawable schemes reach the loader as given.
		mImageLoader.displayImage(__url, __image, options);
	}
	
	/* 设置默认图 网络图 */
	public void displayImage( String __url, ImageView __image, int error_default_icon )
	{
		String url = judgeImageUrl(__url);
		
		 // Per-call options so the given icon replaces image_default for loading, failure and
		 // empty URIs.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(error_default_icon)
		.showImageOnFail(error_default_icon)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageForEmptyUri(error_default_icon)
		.cacheInMemory()
		.cacheOnDisc().build();
		
		mImageLoader.displayImage(url, __image, options);
	}
	
	/* 设置默认图 网络图 */
	public void displayImage( String __url, ImageView __image, int error_default_icon, ImageLoadingListener loadinglistener )
	{
		String url = judgeImageUrl(__url);
		
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(error_default_icon)
		.showImageOnFail(error_default_icon)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageForEmptyUri(error_default_icon)
		.cacheInMemory()
		.cacheOnDisc().build();
		
		// The listener receives the loader's start, progress-free completion and failure callbacks
		// for this one load.
		mImageLoader.displayImage(url, __image, options, loadinglistener);
	}
	
	/* 显示本地的图片 */
	public void displayLocalImage( String __url, ImageView __image, int roundPixels )
	{
		// Corners are rounded with radius roundPixels, and the launcher icon is the placeholder.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory()
		.displayer(new RoundedBitmapDisplayer(roundPixels))
		.cacheOnDisc().build();
		mImageLoader.displayImage(__url, __image, options);
	    
	}
	
	/* 显示圆角的图片 */
	public void displayImageRoundCorner( String __url, ImageView __image, int roundPixels )
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory()
		.displayer(new RoundedBitmapDisplayer(roundPixels))
		.cacheOnDisc().build();
		
		if(!TextUtils.isEmpty(__url))
		{
			String url = judgeImageUrl(__url);	
			mImageLoader.displayImage(url, __image, options);
		}else
		{
			mImageLoader.displayImage("drawable://2130837627", __image, options);
		}
	    
	}
	
	/* 显示圆角的图片 */
	public void displayImageRoundCorner( String __url, ImageView __image, int roundPixels, int error_default_icon )
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(error_default_icon)
		.showImageOnFail(error_default_icon)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageForEmptyUri(error_default_icon)
		.cacheInMemory()
		.displayer(new RoundedBitmapDisplayer(roundPixels))
		.cacheOnDisc().build();
		
		if(!TextUtils.isEmpty(__url))
		{
			String url = judgeImageUrl(__url);	
			mImageLoader.displayImage(url, __image, options);
		}else
		{
			// The fallback URI is built from the given resource id, so the placeholder itself is
			// drawn with rounded corners.
			mImageLoader.displayImage("drawable://"+error_default_icon, __image, options);
		}
	}
	
	
    // 相对路径补全为图片服务器的完整地址
    private String judgeImageUrl(String url) {
        // Null or empty input gives "", which the loader treats as an empty URI and answers with
        // the showImageForEmptyUri image.
        String res = "";
        if(!TextUtils.isEmpty(url)){
            if(url.indexOf("http://") == 0 || url.indexOf("https://") == 0){
                res = url;
            }else{
                res = "http://img.imagehost.example/" + url;
            }
        }
        return res;
    }

}
