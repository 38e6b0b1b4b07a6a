/*
 * Checks that CustomScanActivity works as the capture screen IntentIntegrator starts. Before each
 * test, a plain caller activity starts a scan with this activity and a prompt. The recorded intent
 * is then used to build the scanner. The tests follow the library's no-camera path: they answer
 * its error dialog and parse the canceled result as a caller would.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyratix.taoguo.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The scanner runs under Robolectric without a camera device: what runs is the library's no-camera path. */
@RunWith(RobolectricTestRunner.class)
public class CustomScanActivityTest {
    private Activity caller;
    private Intent scanIntent;

    @Before
    public void startScan() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the start is only recorded, and the intent is taken back from the
        // caller's shadow.
        new IntentIntegrator(caller).setCaptureActivity(CustomScanActivity.class).setPrompt("请扫描取货码").initiateScan();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The request code must be IntentIntegrator's own, since parseActivityResult returns null
        // for any other code.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        scanIntent = started.intent;
    }

    private CustomScanActivity open() {
        return Robolectric.buildActivity(CustomScanActivity.class, scanIntent).setup().get();
    }

    /** The library's error dialog is answered and the caller gets what the scanner set. */
    private IntentResult finishThroughDialog(CustomScanActivity scan) {
        waitUntil("the library's dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button makes the scanner set its result and finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(scan.isFinishing());
        int code = shadowOf(scan).getResultCode();
        Intent data = shadowOf(scan).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, code);
        // For a canceled code, parseActivityResult gives a result with null contents that still
        // carries the original result intent.
        return IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, code, data);
    }

    @Test
    public void opensTheScannerWithTheCallersPromptAndAsksForTheCamera() {
        assertEquals(CustomScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        CustomScanActivity scan = open();
        DecoratedBarcodeView view = scan.findViewById(R.id.dbv_custom);
        assertEquals("请扫描取货码", view.getStatusView().getText().toString());
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withoutACameraTheScannerReturnsNoContentsToItsCaller() {
        CustomScanActivity denied = open();
        // A denied camera request drives the missing-permission path, so the result intent carries
        // MISSING_CAMERA_PERMISSION as true.
        denied.onRequestPermissionsResult(CaptureManager.getCameraPermissionReqCode(),
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        IntentResult result = finishThroughDialog(denied);
        assertNull(result.getContents());
        assertTrue(result.getOriginalIntent().getBooleanExtra("MISSING_CAMERA_PERMISSION", false));

        // Even with the permission granted, no camera device exists. The scanner again shows its
        // error dialog and returns no contents.
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        result = finishThroughDialog(open());
        assertNull(result.getContents());
    }
}
