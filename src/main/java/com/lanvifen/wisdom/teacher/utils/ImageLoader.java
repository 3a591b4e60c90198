package com.lanvifen.wisdom.teacher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.lan.LanResourceResolver;
import com.lanvifen.wisdom.teacher.view.zoomable.ZoomTapListener;
import com.lanvifen.wisdom.teacher.view.zoomable.ZoomableDraweeView;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    /**
     * 加载可以缩放的图片: 用 ZoomableDraweeView 代替 SimpleDraweeView 使用即可, 不需要指定宽高.
     *
     * @param url 图片 url.
     */
    public static void loadZoomableImage(Context context, ZoomableDraweeView draweeView, String url) {
        url = LanResourceResolver.resolve(url);
        ImageRequest req = buildRequest(url, 0, 0).build();
        // a new zoomable drawee view
        draweeView.setAllowTouchInterceptionWhileZoomed(true);
        draweeView.setIsLongpressEnabled(false);
        draweeView.setTapListener(new ZoomTapListener(draweeView));

        b.d.d.b.a.d builder = b.d.d.b.a.b_2.c();
        builder.c(req);
        builder.b(true);

        draweeView.setController(builder.a());

        // the loading drawable
        Resources res = draweeView.getResources();
        Drawable loading = ContextCompat.getDrawable(context, R.drawable.zoomable_loading);
        com.facebook.drawee.drawable.b_2 loadingDrawable = new com.facebook.drawee.drawable.b_2(loading, 1000);

        GenericDraweeHierarchyBuilder builder1 = new GenericDraweeHierarchyBuilder(res);
        builder1.a(com.facebook.drawee.drawable.m.b_2.c);
        builder1.f(loadingDrawable);
        builder1.c(R.drawable.zoomable_retry);
        builder1.b(R.drawable.zoomable_failed);
        draweeView.setHierarchy(builder1.a());
    }

    public static void loadImageResized(SimpleDraweeView draweeView, String url, int width, int height,
                                        boolean isGif, int resizeWidth, int resizeHeight) {
        url = LanResourceResolver.resolve(url);
        ImageRequestBuilder builder = buildRequest(url, resizeWidth, resizeHeight);
        builder.a(new b.d.f.j.a_2(width, height));
        b.d.d.e.a_2 controller = buildController(draweeView, builder.build(), isGif);
        draweeView.setController(controller);
    }

    public static void loadImage(SimpleDraweeView draweeView, String url, boolean isGif) {
        url = LanResourceResolver.resolve(url);
        ImageRequestBuilder builder = buildRequest(url, 0, 0);
        b.d.d.e.a_2 controller = buildController(draweeView, builder.build(), isGif);
        draweeView.setController(controller);
    }

    public static void loadImageSized(SimpleDraweeView draweeView, String url, int width, int height, boolean isGif) {
        url = LanResourceResolver.resolve(url);
        ImageRequestBuilder builder = buildRequest(url, width, height);
        b.d.d.e.a_2 controller = buildController(draweeView, builder.build(), isGif);
        draweeView.setController(controller);
    }

    private static ImageRequestBuilder buildRequest(String url, int width, int height) {
        Uri uri = Uri.parse(nullToEmpty(url));
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);

        builder.a(true);
        builder.b(true);
        builder.a(com.facebook.imagepipeline.common.e.e());
        // only resize when both sizes are given
        if (width > 0 && height > 0) {
            builder.a(new com.facebook.imagepipeline.common.d(width, height));
        }
        return builder;
    }

    private static b.d.d.e.a_2 buildController(SimpleDraweeView draweeView, ImageRequest imageRequest,
                                               boolean isGif) {
        b.d.d.b.a.d builder = b.d.d.b.a.b_2.c();
        builder.c(imageRequest);
        builder.a(false);
        builder.b(isGif);
        builder.a_7(draweeView.getController());
        return builder.a();
    }

    public static void recycleBitmap(@Nullable ImageView iv) {
        if (iv == null) return;
        Drawable drawable = iv.getDrawable();
        if (drawable == null) return;
        if (drawable instanceof BitmapDrawable) {
            LogUtils2.logDebug("ImageLoaderUtils", "===>111");
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                iv.setImageResource(0);// 拦截 bitmap 重绘
                iv.setImageBitmap(null);
                iv.setImageDrawable(null);
                drawable.setCallback(null);
                bitmap.recycle();
                System.gc();
                LogUtils2.logDebug("ImageLoaderUtils", "===>222");
            }
        }
    }

    @NonNull
    private static String nullToEmpty(@Nullable String string) {
        return (string == null) ? "" : string;
    }
}
