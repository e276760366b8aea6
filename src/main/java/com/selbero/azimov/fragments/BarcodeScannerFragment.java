package com.selbero.azimov.fragments;

import com.selbero.azimov.agenda.MessageDuration;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pritelor.core.barcode.BarcodeGraphic;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeTrackerFactory;
import com.pritelor.core.barcode.CameraSource;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.pritelor.core.barcode.GraphicOverlay;
import com.google.android.gms.common.GoogleApiAvailability;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.permission.PermissionManager;

/*
Fragment to show a camera preview for scanning barcodes
 */
public class BarcodeScannerFragment
  extends Fragment
  implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

  // A permission for scanning the codes
  private final PermissionManager cameraPermission =
    new PermissionManager(Manifest.permission.CAMERA);

  // The last barcode passed to the listener
  private BarcodeResult lastBarcode = null;

  // The views
  private CameraSourcePreview cameraPreview;
  private SwitchCompat torchSwitch;
  private TextView statusText;
  private GraphicOverlay<BarcodeGraphic> graphicOverlay;
  // For handling barcode detection
  private BarcodeListener barcodeListener;
  // The camera source
  private CameraSource cameraSource;
  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;

  /**
   * Replaces cameraSource with a new source: autoFocus selects continuous focus and useFlash
   * selects the torch, otherwise each mode is passed as null.
   */
  @SuppressLint("InlinedApi")
  private void createCameraSource(boolean autoFocus, boolean useFlash) {

    Context context = Controller.getAppContext();

    com.google.android.gms.vision.barcode.BarcodeDetector barcodeDetector =
      new com.google.android.gms.vision.barcode.BarcodeDetector.Builder(context)
        .build();

    // The factory that will be used to create a tracker for
    // each barcode.
    BarcodeTrackerFactory barcodeFactory =
      new BarcodeTrackerFactory(
        graphicOverlay,
        new BarcodeListener() {
          @Override
          public void onBarcodeRead(final BarcodeResult barcode) {
            // Detector callbacks are posted to the UI thread because onBarcodeDetected reads the
            // overlay and calls the listener.
            UiUtils.runOnUiThread(
              new Runnable() {
                @Override
                public void run() {
                  onBarcodeDetected(barcode);
                }
              });
          }
        });

    // Set a processor built from the factory on the detector.
    barcodeDetector.setProcessor(new com.google.android.gms.vision.MultiProcessor.Builder<>(barcodeFactory).build());

    // Check if detector is operational
    if (!barcodeDetector.isOperational()) {
      // Only logged and shown to the user; the camera source is still built below.
      LogUtil.logTaggedError(
        "Barcode-reader",
        "Detector dependencies are not yet available.");
      MessageBuilder.create()
        .message(R.string.barcode_detector_unavailable)
        .duration(MessageDuration.SnackbarDuration.LONG)
        .show();
    }

    // Create camera source using detector and the desired initial parameters
    CameraSource.Builder builder =
      new CameraSource.Builder(
        context,
        barcodeDetector);

    // Build the camera source from the builder
    builder.setFacing(0);
    builder.setRequestedPreviewSize(1600, 1600);
    builder.setRequestedFps(30.0f);
    builder.setFocusMode(autoFocus ? "continuous-picture" : null);
    builder.setFlashMode(
      useFlash ?
        "torch" : null);

    if (cameraSource != null) {
      cameraSource.release();
    }
    cameraSource = builder.build();

  }

  /**
   * The argument only gates the work: the result is read from the overlay's first graphic, and a
   * new BarcodeResult is made each time. A null argument always reads the overlay. Passing the
   * current lastBarcode skips it, because the comparison is by reference.
   */
  private boolean onBarcodeDetected(BarcodeResult barcode) {
    // Show the last detected barcode

    if (barcode == null || barcode != lastBarcode) {

      BarcodeGraphic firstGraphic = graphicOverlay.getFirstGraphic();
      if (firstGraphic != null) {
        com.google.android.gms.vision.barcode.Barcode data = firstGraphic.getBarcode();
        if (data != null) {
          lastBarcode = new BarcodeResult(data.rawValue);
          // Pass up to the listener
          barcodeListener.onBarcodeRead(lastBarcode);
        } else {
          LogUtil.logVerbose("Barcode-reader", "barcode data is null");
        }
      } else {
        LogUtil.logVerbose("Barcode-reader", "no barcode detected");
      }

    }

    // True once any barcode has been passed on, not just on this call. setBarcodeListener must
    // have been called before a barcode is read.
    return lastBarcode != null;
  }

  @SuppressLint("MissingPermission")
  private void startCameraSource() {

    // Check that the device has play services available.
    int code =
      GoogleApiAvailability
        .getInstance()
        .isGooglePlayServicesAvailable(Controller.getAppContext());
    // A non-zero code shows the Play services error dialog, but starting the camera is still
    // attempted below.
    if (code != 0) {
      Dialog dlg =
        GoogleApiAvailability
          .getInstance()
          .getErrorDialog(getActivity(), code, 9001);
      dlg.show();
    }

    if (cameraSource != null) {

      if (cameraPermission.hasPermissions()) {
        // Try and start the camera
        try {
          cameraPreview.start(
            cameraSource,
            graphicOverlay);
        } catch (Exception e) {
          LogUtil.logDebugWithError("Barcode-reader", "Unable to start camera source.", e);
          // On failure the source is released and nulled, so the status text is shown and later
          // calls skip starting it.
          cameraSource.release();
          cameraSource = null;
        }
      }

    }

    // Handle state of the display
    if (statusText != null && cameraPreview != null) {
      // The status text replaces the preview whenever there is no camera source, e.g. after
      // permission was refused.
      if (cameraSource == null) {
        statusText.setVisibility(View.VISIBLE);
        cameraPreview.setVisibility(View.GONE);
      } else {
        statusText.setVisibility(View.GONE);
        cameraPreview.setVisibility(View.VISIBLE);
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
  }

  @Override
  public void onDestroy() {
    // The preview is released only here; onPause just stops it so onResume can start it again.
    super.onDestroy();

    // Release the camera preview
    if (cameraPreview != null) {
      cameraPreview.release();
    }

  }

  @Override
  public void onPause() {
    super.onPause();

    // Pause the camera preview
    if (cameraPreview != null) {
      cameraPreview.stop();
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // 8 is the request code passed in onViewCreated, so only that request is handled here.
    if (requestCode == 8) {
      if (cameraPermission.hasAllGranted(grantResults)) {
        // We have permission, so create the camerasource
        LogUtil.logVerbose("Barcode-reader", "Camera permission granted - initialize the camera source");
        // Same settings as in onViewCreated: autofocus on, flash off.
        createCameraSource(true, false);
        startCameraSource();
      } else {
        cameraPermission.showDeniedResults(grantResults, getActivity());
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Without permission nothing starts here; onRequestPermissionsResult starts the camera once permission is granted.
    if (cameraPermission.hasPermissions()) {
      // Start the camera preview
      startCameraSource();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Keep the screen active
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Get the camera preview
    cameraPreview =
      (CameraSourcePreview) view.findViewById(R.id.camera_preview);
    statusText = (TextView) view.findViewById(R.id.barcodeStatus);
    torchSwitch = (SwitchCompat) view.findViewById(R.id.torchSwitch);
    graphicOverlay =
      (GraphicOverlay<BarcodeGraphic>) view.findViewById(R.id.graphicOverlay);

    // Check we have permission to show the camera
    if (cameraPermission.hasPermissions()) {
      // We have permission, so create the camerasource
      createCameraSource(true, false);
    } else {
      // The request code 8 must match the check in onRequestPermissionsResult.
      cameraPermission.requestWithRationaleRes(
        R.string.permission_upcoming_barcode_camera_rationale,
        this,
        8);
    }

    gestureDetector = new GestureDetector(Controller.getAppContext(), new TapListener());
    scaleDetector = new ScaleGestureDetector(Controller.getAppContext(), new ScaleListener());

    // The whole fragment view takes touches for pinch zoom and taps.
    view.setOnTouchListener(this);
    torchSwitch.setOnCheckedChangeListener(this);

  }

  /**
   * Set the listener to give the callbacks to
   * @param listener the barcode listener
   */
  public void setBarcodeListener(BarcodeListener listener) {
    this.barcodeListener = listener;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    // When unchecked the flash is set to "off", whereas the source is created with a null flash
    // mode.
    if (buttonView.equals(torchSwitch)) {
      if (cameraSource != null) {
        cameraSource.setFlashMode(
          isChecked ?
            "torch" :
            "off");
      }
    }

  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    // Both detectors must see every event, so they run into separate variables. Putting the calls
    // inside || would skip the gesture detector whenever scaling handled the event.
    boolean b = scaleDetector.onTouchEvent(event);
    boolean c = gestureDetector.onTouchEvent(event);
    return b || c;

  }

  /**
   * Listens for tap gestures on the viewfinder.
   */
  private class TapListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Toggle torch
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (torchSwitch != null) {
        // setChecked fires onCheckedChanged, which applies the torch mode to the camera.
        torchSwitch.setChecked(!torchSwitch.isChecked());
      }
      return true;
    }

    /**
     * Passes the last detected barcode on again, if any.
     *
     * @param e the tap event.
     * @return true if a barcode was detected
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      // Once a barcode has been passed on, the reference check skips re-reading and the tap is
      // consumed. Before that, the overlay is read.
      return onBarcodeDetected(lastBarcode) || super.onSingleTapConfirmed(e);
    }
  }

  private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Responds to scaling events for a gesture in progress.
     * Reported by pointer motion.
     *
     * @param detector The detector reporting the event - use this to
     *                 retrieve extended info about event state.
     * @return Whether or not the detector should consider this event
     * as handled. If an event was not handled, the detector
     * will continue to accumulate movement until an event is
     * handled. This can be useful if an application, for example,
     * only wants to update scaling factors if the change is
     * greater than 0.01.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // Never consuming makes the detector keep accumulating, so the factor read in onScaleEnd is
      // measured from the start of the gesture.
      return false;
    }

    /**
     * Responds to the beginning of a scaling gesture. Reported by
     * new pointers going down.
     *
     * @param detector The detector reporting the event - use this to
     *                 retrieve extended info about event state.
     * @return Whether or not the detector should continue recognizing
     * this gesture. For example, if a gesture is beginning
     * with a focal point outside of a region where it makes
     * sense, onScaleBegin() may return false to ignore the
     * rest of the gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      return true;
    }

    /**
     * Responds to the end of a scale gesture. Reported by existing
     * pointers going up.
     * <p>
     * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
     * and {@link ScaleGestureDetector#getFocusY()} will return focal point
     * of the pointers remaining on the screen.
     *
     * @param detector The detector reporting the event - use this to
     *                 retrieve extended info about event state.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

      if (cameraSource != null) {
        // Zoom is applied once per gesture. Spreading the fingers from 100 px to 200 px apart
        // gives a factor of 2.0.
        cameraSource.zoom(detector.getScaleFactor());
      }

    }
  }

}
