/*
 * Shows images through one shared options object that caches both in memory and on disk, so a uri
 * already loaded is shown again without refetching.
 */
package com.sc.arguide.base.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载工具（Universal-Image-Loader，在MyApplication中配置）：
 * 支持 http(s)://、file://、drawable://资源id
 */
public class ImageUtil {

    private static final ImageUtil instance = new ImageUtil();

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private ImageUtil() {
    }

    public static ImageUtil getInstance() {
        return instance;
    }

    public void showImage(String uri, ImageView imageView) {
        // ImageLoader must be initialised with a configuration before this runs, or displayImage
        // throws.
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
