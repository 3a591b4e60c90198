/*
 * Shows a camera barcode scanner that reads QR and CODE_39 codes. setupData sets up the beep, the
 * hint text and the decoder formats, starts continuous decoding and then checks the camera
 * permission. Permission results pass through EasyPermissions: if the permission is permanently
 * denied, a settings dialog opens, and the activity finishes if the permission is still missing
 * afterwards; any other denial finishes the activity at once. The barcode view is paused and
 * resumed along with the activity, and the callback reacts only to new, non-null scan text.
 */
package com.lanvifen.wisdom.teacher.activity.scan;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.utils.PermissionUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.scan.CustomDecoratedBarcodeView;
import com.lanvifen.wisdom.teacher.view.scan.CustomFinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CaptureActivity extends NetWorkAct implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


    private CustomFinderView finderView;
    private CustomDecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Text of the last accepted scan; it is never reset here, so the same code scanned twice in a
     * row is handled only once.
     */
    private String lastResult;


    /**
     * The annotation makes EasyPermissions call this method again once request 10005 is granted,
     * so the granted branch runs after the user accepts.
     */
    @AfterPermissionGranted(10005)
    private void initPermission() {
        if (EasyPermissions.hasPermissions(this, PermissionUtils.cameraPermissions)) {
            Log.i(tag, "initPermission: ====> hasPermissions");
            onPermissionGranted();
        } else {
            // The result comes back through onRequestPermissionsResult, which forwards it to the
            // callbacks below.
            EasyPermissions.requestPermissions(this, "此app需要获取相机权限", 10005, PermissionUtils.cameraPermissions);
        }
    }

    private void finishWithoutCamera() {
        ToastUtils.showToast("需要授权相机权限才能使用呦~");
        finish();
    }

    private void onPermissionGranted() {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.i(tag, "onRationaleAccepted: ====> requestCode=" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.i(tag, "onRationaleDenied: ====> requestCode=" + requestCode);
    }

    @Override
    public void initViews() {
        super.initViews();
        barcodeView = findViewById(R.id.decorated_barcode_view);
        finderView = findViewById(R.id.zxing_viewfinder_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs on return from the settings dialog opened in onPermissionsDenied; if the
        // camera is still not allowed, the screen closes.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (PermissionUtils.hasPermissions(activity, PermissionUtils.cameraPermissions)) {
                Log.i(tag, "onActivityResult: ====> Granted");
            } else {
                finishWithoutCamera();
                Log.i(tag, "onActivityResult: ====> Denied");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; the activity's default handling runs only when that
        // view does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(tag, "====> onPause");
        barcodeView.pause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions dispatch onPermissionsGranted or onPermissionsDenied and
        // rerun the annotated initPermission.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(tag, "====> onResume");
        barcodeView.resume();
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    @Override
    public void setupData() {
        super.setupData();

        beepManager = new BeepManager(this);
        finderView.setHintText("请扫描示例平台电脑端登录二维码");
        // Restricting the decoder to these two formats means that no other barcode type produces a
        // result.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Decoding is started before the permission check, so scanning begins as soon as the
        // camera is available.
        barcodeView.decodeContinuous(barcodeCallback);
        initPermission();
    }


    public void triggerScan(View view) {
        // Switches the view to single decoding, which delivers one result to the same callback and
        // then stops.
        barcodeView.decodeSingle(barcodeCallback);
    }



    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Null text, or text equal to the previous scan, is dropped before the beep, so a code
            // held in view does not beep again on every frame.
            if (result.getText() == null || result.getText().equals(lastResult)) {
                // Prevent duplicate scans
                return;
            }
            lastResult = result.getText();
            beepManager.playBeepSoundAndVibrate();
            Log.i(tag, "barcodeResult: result received");
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };



    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i(tag, "onPermissionsGranted: ====> requestCode=" + requestCode + " perms=" + perms.toString());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i(tag, "onPermissionsDenied: ====> requestCode=" + requestCode + " perms=" + perms.toString());
        // A permanent denial can only be undone in system settings, so a dialog sends the user
        // there; otherwise the screen closes straight away.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(this);
            builder.setTitle("提醒");
            builder.setRationale("需要授权相机权限才能正常使用");
            builder.build().show();
        } else {
            finishWithoutCamera();
        }
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_capture;
    }
}
