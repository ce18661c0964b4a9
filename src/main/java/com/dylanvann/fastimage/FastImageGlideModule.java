/*
 * Sets Glide's app-wide caches. The memory cache is sized for five screens of images, the bitmap
 * pool is sized by the same calculator, and disk caching goes to the app's internal cache
 * directory.
 */
package com.dylanvann.fastimage;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The annotation lets Glide's annotation processor find this module and apply these options when
 * Glide is first initialised.
 */
@GlideModule
public final class FastImageGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator.Builder builder1 = new MemorySizeCalculator.Builder(context);
        // The calculator sizes the memory cache as this many full-screen bitmaps at the device's
        // resolution.
        builder1.setMemoryCacheScreens(5F);
        MemorySizeCalculator calculator = builder1.build();
        int memChace = calculator.getMemoryCacheSize();
        // The pool size comes from the same calculator, so the memory cache and the bitmap pool
        // scale together with the device.
        int poolSize = calculator.getBitmapPoolSize();
        builder.setMemoryCache(new LruResourceCache(memChace));
        builder.setBitmapPool(new LruBitmapPool(poolSize));
        // limit 250m
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 250 * 1024 * 1024));
    }

}
