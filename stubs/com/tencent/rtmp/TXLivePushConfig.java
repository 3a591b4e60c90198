/* Stand-in for the Tencent LiteAV SDK (com.tencent.liteavsdk), an outside live-streaming service
 * that is not served here: the settings of a push, kept as set. */
package com.tencent.rtmp;

public class TXLivePushConfig {

    int videoEncodeGop;
    int connectRetryCount;
    boolean screenCaptureAutoRotate;
    int homeOrientation;
    int videoResolution;
    int hardwareAcceleration;

    public void setVideoEncodeGop(int gop) {
        videoEncodeGop = gop;
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
        screenCaptureAutoRotate = enable;
    }

    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    @Override
    public String toString() {
        return "gop=" + videoEncodeGop + " retry=" + connectRetryCount + " autoRotate=" + screenCaptureAutoRotate
                + " home=" + homeOrientation + " resolution=" + videoResolution + " hw=" + hardwareAcceleration;
    }
}
