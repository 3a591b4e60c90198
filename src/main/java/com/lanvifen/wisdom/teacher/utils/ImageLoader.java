/*
 * Loads images into Fresco drawee views. Every public loader first passes the url through
 * LanResourceResolver.resolve. buildRequest then turns it into an ImageRequestBuilder with
 * progressive rendering, local thumbnail previews, EXIF auto-rotation and an optional resize. The
 * SimpleDraweeView loaders hand that request to buildController, which reuses the view's current
 * controller. The zoomable loader builds its own controller plus a hierarchy with loading, retry
 * and failure images, and recycleBitmap separately frees the bitmap behind an ordinary ImageView.
 */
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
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
        // Passing 0 and 0 skips resizing, so the zoomable view decodes the full image and zooming
        // shows full detail.
        ImageRequest req = buildRequest(url, 0, 0).build();
        // a new zoomable drawee view
        draweeView.setAllowTouchInterceptionWhileZoomed(true);
        draweeView.setIsLongpressEnabled(false);
        draweeView.setTapListener(new ZoomTapListener(draweeView));

        // Unlike buildController, this builder gets no old controller and always auto-plays
        // animations, whatever the image type.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(req);
        builder.setAutoPlayAnimations(true);

        draweeView.setController(builder.build());

        // the loading drawable
        Resources res = draweeView.getResources();
        Drawable loading = ContextCompat.getDrawable(context, R.drawable.zoomable_loading);
        // AutoRotateDrawable spins the loading drawable one full turn every 1000 ms while the
        // image loads.
        AutoRotateDrawable loadingDrawable = new AutoRotateDrawable(loading, 1000);

        // FIT_CENTER shows the whole image inside the view; the retry and failure drawables appear
        // when the load fails.
        GenericDraweeHierarchyBuilder builder1 = new GenericDraweeHierarchyBuilder(res);
        builder1.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        builder1.setProgressBarImage(loadingDrawable);
        builder1.setRetryImage(R.drawable.zoomable_retry);
        builder1.setFailureImage(R.drawable.zoomable_failed);
        draweeView.setHierarchy(builder1.build());
    }

    public static void loadImageResized(SimpleDraweeView draweeView, String url, int width, int height,
                                        boolean isGif, int resizeWidth, int resizeHeight) {
        url = LanResourceResolver.resolve(url);
        ImageRequestBuilder builder = buildRequest(url, resizeWidth, resizeHeight);
        // Fresco's BlurPostProcessor takes a blur radius, a context and an iteration count, so
        // height becomes the radius and width the number of passes, while the decode size comes
        // from resizeWidth and resizeHeight.
        builder.setPostprocessor(new BlurPostProcessor(height, draweeView.getContext(), width));
        AbstractDraweeController controller = buildController(draweeView, builder.build(), isGif);
        draweeView.setController(controller);
    }

    public static void loadImage(SimpleDraweeView draweeView, String url, boolean isGif) {
        url = LanResourceResolver.resolve(url);
        ImageRequestBuilder builder = buildRequest(url, 0, 0);
        AbstractDraweeController controller = buildController(draweeView, builder.build(), isGif);
        draweeView.setController(controller);
    }

    public static void loadImageSized(SimpleDraweeView draweeView, String url, int width, int height, boolean isGif) {
        url = LanResourceResolver.resolve(url);
        ImageRequestBuilder builder = buildRequest(url, width, height);
        AbstractDraweeController controller = buildController(draweeView, builder.build(), isGif);
        draweeView.setController(controller);
    }

    private static ImageRequestBuilder buildRequest(String url, int width, int height) {
        // A null url becomes an empty string so Uri.parse always gets a value; the resulting empty
        // Uri simply fails to load.
        Uri uri = Uri.parse(nullToEmpty(url));
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);

        builder.setProgressiveRenderingEnabled(true);
        builder.setLocalThumbnailPreviewsEnabled(true);
        builder.setRotationOptions(RotationOptions.autoRotate());
        // only resize when both sizes are given
        if (width > 0 && height > 0) {
            // With 800 and 0, for example, no ResizeOptions are set and the image decodes at full
            // size.
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder;
    }

    private static AbstractDraweeController buildController(SimpleDraweeView draweeView, ImageRequest imageRequest,
                                               boolean isGif) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(imageRequest);
        builder.setTapToRetryEnabled(false);
        // Animations start on their own only when the caller marks the source as a GIF.
        builder.setAutoPlayAnimations(isGif);
        // Handing over the view's current controller lets Fresco reuse it instead of allocating a
        // new one on every load.
        builder.setOldController(draweeView.getController());
        return builder.build();
    }

    public static void recycleBitmap(@Nullable ImageView iv) {
        // A missing view or one with no drawable leaves nothing to free.
        if (iv == null) return;
        Drawable drawable = iv.getDrawable();
        if (drawable == null) return;
        // Only BitmapDrawable is handled; any other drawable type is left alone.
        if (drawable instanceof BitmapDrawable) {
            LogUtils.logDebug("ImageLoaderUtils", "===>111");
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                iv.setImageResource(0);// 拦截 bitmap 重绘
                iv.setImageBitmap(null);
                iv.setImageDrawable(null);
                drawable.setCallback(null);
                // The view is cleared and the drawable callback removed before recycling, so the
                // view never tries to draw the freed bitmap, which would throw.
                bitmap.recycle();
                // System.gc only asks the VM to collect; it does not force it.
                System.gc();
                LogUtils.logDebug("ImageLoaderUtils", "===>222");
            }
        }
    }

    @NonNull
    private static String nullToEmpty(@Nullable String string) {
        return (string == null) ? "" : string;
    }
}
