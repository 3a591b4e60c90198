/*
 * Checks the camera scanner without a camera: frameOf draws a QR code into a greyscale NV21 frame,
 * and scan decodes it with the view's own decoder factory, then posts the result to BarcodeView's
 * private result handler as the decoder thread would. Reflection reads private fields of
 * CaptureActivity and BarcodeView to reach the beep manager, the handler and the last kept result.
 * The second test follows a refused camera permission through the settings dialog to the screen
 * closing.
 */
package com.lanvifen.wisdom.teacher.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.view.scan.CustomDecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

/** J14: scanning a QR code with the camera, and the camera permission it needs. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A camera frame (NV21: its Y plane is the grey image) showing the QR code of text. */
    private static SourceData frameOf(String text) throws Exception {
        // A 240 by 240 module matrix for the text.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 holds a full-size Y plane followed by half as many chroma bytes; for 240 x 240 that
        // is 57,600 + 28,800 = 86,400 bytes, with the chroma left at zero.
        byte[] yuv = new byte[m.getWidth() * m.getHeight() * 3 / 2];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Dark modules become black (0) and light ones white (255) in the Y plane, the
                // only part the decoder reads.
                yuv[y * m.getWidth() + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        SourceData frame = new SourceData(yuv, m.getWidth(), m.getHeight(), ImageFormat.NV21, 0);
        // Crops to the whole frame, so the decoder sees the full code.
        frame.setCropRect(new Rect(0, 0, m.getWidth(), m.getHeight()));
        return frame;
    }

    private static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        // Needed because the fields read through this helper are private.
        f.setAccessible(true);
        return f.get(target);
    }

    /** Decodes the frame as the library's decoder thread does, and posts the result to the view. */
    private static void scan(CaptureActivity act, SourceData frame) throws Exception {
        BarcodeView view = ((CustomDecoratedBarcodeView) act.findViewById(R.id.decorated_barcode_view)).getBarcodeView();
        // Uses the view's own decoder factory with no hints, so the frame is decoded as in the
        // app.
        Result decoded = view.getDecoderFactory().createDecoder(new HashMap<>()).decode(frame.createSource());
        assertNotNull("decoder found no code", decoded);
        // BarcodeView's private handler is the one that receives decoded results from the decoder
        // thread.
        Handler handler = (Handler) field(BarcodeView.class, view, "resultHandler");
        // The message id is the library's success code; sendToTarget only queues it, and the idle
        // that follows delivers it.
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(decoded, frame)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedQrCodeIsKeptAndBeepedOnce() throws Exception {
        // Granted before the screen is created, so the screen has no need to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity act = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Confirms that no permission request was made.
        assertNull(shadowOf(act).getLastRequestedPermission());
        // The beep's sound file can't be closed on this JVM without --add-opens java.base/java.io,
        // so the BeepManager signals by vibrating here.
        BeepManager beep = (BeepManager) field(CaptureActivity.class, act, "beepManager");
        beep.setBeepEnabled(false);
        beep.setVibrateEnabled(true);
        Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);

        scan(act, frameOf("wisdom-login:ab12cd"));
        // The activity keeps the decoded text as its last result.
        assertEquals("wisdom-login:ab12cd", field(CaptureActivity.class, act, "lastResult"));
        assertTrue(shadowOf(vibrator).isVibrating());

        // The same code again is ignored; a new one replaces it.
        vibrator.cancel();
        scan(act, frameOf("wisdom-login:ab12cd"));
        // A repeat of the same text is ignored, so no vibration starts.
        assertFalse(shadowOf(vibrator).isVibrating());
        scan(act, frameOf("wisdom-login:ef34"));
        assertEquals("wisdom-login:ef34", field(CaptureActivity.class, act, "lastResult"));
        // Different text replaces the kept result and signals again.
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void refusedCameraLeadsToSettingsThenClosesScreen() {
        // Without the grant, creating the screen requests the camera under request code 10005.
        CaptureActivity act = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(10005, req.requestCode);
        // Clears earlier starts so that the next started intent can only be the settings one.
        shadowOf(act).clearNextStartedActivities();

        // Answers the request with a denial, as the system would after the user refuses.
        act.onRequestPermissionsResult(10005, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提醒", shadowOf(dialog).getTitle().toString());
        // The positive button of the reminder dialog opens the app's details page in system
        // settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(act).getNextStartedActivityForResult();
        // Settings is opened for a result, under request code 16061.
        assertEquals(16061, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Back from settings still without the camera: the screen closes.
        shadowOf(act).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        // The camera is still not granted when settings returns, so the screen finishes.
        assertTrue(act.isFinishing());
    }
}
