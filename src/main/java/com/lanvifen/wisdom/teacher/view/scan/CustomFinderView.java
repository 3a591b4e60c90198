/*
 * Draws the scanner viewfinder over the camera preview: a dark mask outside the framing rect, a
 * white outline with coloured corner brackets, a scan-light bitmap that slides down the rect, and
 * an optional hint text below it. onDraw waits until the preview reports its framing rects.
 * drawViewfinder then paints everything and schedules the next frame with postInvalidateDelayed,
 * which keeps the scan light moving. Once a result bitmap is set, that bitmap is shown in the rect
 * instead and no further frame is scheduled.
 */
package com.lanvifen.wisdom.teacher.view.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.utils.DensityUtil;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * 说明：ViewfinderView 的封装
 */
public class CustomFinderView extends ViewfinderView {

    /**
     * Sizes are converted once, when the class loads, from dp or sp to pixels; frameInset keeps
     * the scan light off the frame's side edges.
     */
    private static final int frameInset = DensityUtil.dp2px(3.0F);
    private static final int scanLineHeight = DensityUtil.dp2px(4.0F);
    private static final int hintTextSize = DensityUtil.sp2px(16.0F);
    private static final int scanLineStep = DensityUtil.dp2px(2.0F);
    private static final int cornerLength = DensityUtil.sp2px(20.0F);
    private static final int cornerThickness = DensityUtil.sp2px(2.0F);
    private final Bitmap scanLightBitmap;

    /**
     * scanInitialized makes the first drawn frame place the scan line at the rect top, and
     * scanLineY then carries the line's top edge from one frame to the next.
     */
    private boolean scanInitialized;
    private int scanLineY;
    private String hintText;
    private StaticLayout hintLayout;

    public CustomFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanLightBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.scan_light)).getBitmap();
    }

    /**
     * Draw the framing rect with possible scanning light and hint text.
     */
    private void drawViewfinder(Canvas canvas) {
        // Darken the area outside the framing rect
        Rect framingRect = cameraPreview.getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(resultBitmap != null ? resultColor : maskColor);

        // Four bands cover everything outside the rect. The right and bottom bands start one pixel
        // past right and bottom, so the frame's own edge pixels stay unmasked.
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, paint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, framingRect, paint);
        } else {
            // 1. 绘制边角
            drawFrameCorners(canvas, framingRect);
            // 2. 绘制光线
            if (!scanInitialized) {
                scanInitialized = true;
                scanLineY = framingRect.top;
            }
            scanLineY += scanLineStep;
            // Wraps the line back to the top once its bottom would reach the frame bottom. For
            // example, with top 100, bottom 300, height 8 and step 4, y runs 104, 108 and on to
            // 288; the step to 292 gives 292 + 8 = 300 and resets y to 100.
            if (scanLineY + scanLineHeight >= framingRect.bottom) {
                scanLineY = framingRect.top;
            }
            Rect lineDstRect = new Rect();
            lineDstRect.left = framingRect.left + frameInset;
            lineDstRect.right = framingRect.right - frameInset;
            lineDstRect.top = scanLineY;
            lineDstRect.bottom = scanLineY + scanLineHeight;
            canvas.drawBitmap(scanLightBitmap, null, lineDstRect, paint);

            // 3. 绘制提示文案
            drawHintText(canvas, framingRect);
            // Redraws only the framing rect after about 13 ms; that runs this method again and
            // moves the line one step per frame.
            postInvalidateDelayed(13L, framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
        }
    }

    private void drawFrameCorners(Canvas canvas, Rect frame) {
        Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setStrokeWidth(1);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        canvas.drawRect(frame, cornerPaint);


        // This overwrites the colour of the shared paint, which is why drawViewfinder sets it
        // again at the start of every draw.
        paint.setColor(getResources().getColor(R.color.scan_border));
        // 左上角
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerThickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + cornerLength, paint);
        // 右上角
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerThickness, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + cornerLength, paint);
        // 左下角
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerThickness, frame.bottom, paint);
        // 右下角
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // cameraPreview is the field inherited from ViewfinderView; nothing is drawn until it
        // exists and reports both rects.
        CameraPreview cameraPreview = this.cameraPreview;
        // Framing rect not yet determined, do nothing.
        if (cameraPreview == null || cameraPreview.getPreviewFramingRect() == null || this.cameraPreview.getFramingRect() == null) {
            return;
        }
        drawViewfinder(canvas);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    /**
     * 绘制扫描框下面的提示文字
     */
    private void drawHintText(Canvas canvas, Rect frame) {
        // With no hint set, nothing is drawn and the canvas is left untranslated.
        if (StringUtils.isEmpty(hintText)) {
            return;
        }
        // 文字画笔初始化
        TextPaint hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextSize(hintTextSize);
        hintPaint.setColor(0xff999999);
        // The layout width is the text's tight bounds plus one text size of slack, so a single
        // line does not wrap.
        hintLayout = new StaticLayout(hintText, hintPaint, measureTextWidth(hintText, hintPaint) + hintTextSize, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        int x = DensityUtil.getScreenWidth();
        int y = frame.bottom + DensityUtil.dp2px(20.0F);
        // Centres the text on the screen width rather than this view's width, 20 dp below the
        // frame.
        int centerX = (x - hintLayout.getWidth()) / 2;
        // The translation is not undone, so the hint must stay the last thing drawn in a frame.
        canvas.translate(centerX, y);
        hintLayout.draw(canvas);
    }

    /**
     * 测量文本的宽度
     */
    private int measureTextWidth(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }
}
