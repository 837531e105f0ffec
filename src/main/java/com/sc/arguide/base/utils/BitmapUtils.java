/*
 * Converts between views, bitmaps and byte arrays for display and sharing. viewToBitmap renders a
 * view into a new bitmap of its current size, and the byte helpers encode as JPEG or PNG.
 * BitmapBytesAppointLength trades first quality, then size, until the JPEG fits a limit.
 */
package com.sc.arguide.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.esri.arcgisruntime.mapping.view.MapView;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * 把View当前显示的内容画成Bitmap；View还没有大小时返回null
     */
    public static Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 view needs 8294400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 把地图当前显示的内容画成Bitmap；地图还没有大小时返回null
     */
    public static Bitmap getMapViewBitmap(MapView mapView) {
        return viewToBitmap(mapView);
    }

    /**
     * 把Bitmap压缩成不超过 maxKb KB 的JPEG字节（例如微信分享的缩略图限32KB）：
     * 先逐步降低质量，仍超出时再把图片缩小一半
     */
    public static byte[] BitmapBytesAppointLength(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Example with maxKb 32: each pass re-encodes, first at quality 90, 80, down to 10; after
        // that every pass halves width and height at quality 10 until the bytes are at most 32768.
        while (out.size() > maxKb * 1024) {
            out.reset();
            if (quality > 10) {
                quality -= 10;
            } else {
                // The caller's bitmap is not changed; the local variable moves to each smaller
                // copy, and Math.max keeps each side at least 1.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                        Math.max(1, bitmap.getHeight() / 2), true);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * 读取图片资源
     */
    public static Bitmap getBitmapFormResources(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Bitmap 转为 PNG 字节
     */
    public static byte[] BitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 字节 转为 Bitmap；没有字节时返回null
     */
    public static Bitmap BytesToBimap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
