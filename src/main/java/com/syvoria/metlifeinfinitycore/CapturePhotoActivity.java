/*
 * Shows a live camera preview, lets the user switch cameras and cycle the flash mode, and saves a
 * captured JPEG to the file path passed in the opening intent. The camera is opened by
 * startPreview only when a camera id and a surface texture both exist, and released by
 * stopPreview. Both may be called repeatedly from lifecycle, surface and result callbacks. A
 * sensor listener keeps a device angle that sets the saved photo's rotation and counter-rotates
 * the controls. After saving, a preview screen opens for result: acceptance finishes with
 * RESULT_OK, anything else deletes the file and restarts the preview.
 */
package com.syvoria.metlifeinfinitycore;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.utilities.NavigationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CapturePhotoActivity extends ActivityBase implements TextureView.SurfaceTextureListener, Camera.ShutterCallback, Camera.PictureCallback {
    /**
     * Extra key under which the destination file path travels in the opening intent.
     */
    private static final String PHOTO_PATH_INTENT_PARAM = "PhotoPath";

    private Camera _camera;
    /**
     * -1 means no usable camera; set by chooseCamera and cycled by onSwitchCameraClick.
     */
    private int _cameraId = -1;
    private int _numberOfCameras = 0;
    /**
     * One of "auto", "off" or "on"; kept across camera reopenings and reapplied by startPreview.
     */
    private String _flashMode = "auto";

    private String _photoPath;

    private TextureView _previewArea;
    private Button _changeCameraButton;
    private Button _toggleFlashButton;
    private ImageView _captureImageView;
    private View _shutterFlash;
    /**
     * Null until the TextureView reports its surface and again after it is destroyed; startPreview
     * does nothing while it is null.
     */
    private SurfaceTexture _surfaceTexture;
    private int _surfaceWidth;
    private int _surfaceHeight;

    /**
     * Last device angle snapped to a multiple of 90, kept to detect changes;
     * _screenOrientationSmooth holds the raw sensor degrees.
     */
    private int _screenOrientation;
    private int _screenOrientationSmooth;
    private OrientationEventListener _orientationListener;

    public static Intent createOpeningIntent(Context sourceContext, String filePath) {
        Intent openingIntent = new Intent(sourceContext, CapturePhotoActivity.class);
        openingIntent.putExtra(PHOTO_PATH_INTENT_PARAM, filePath);
        return openingIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_photo);

        // Picks the camera before any view is wired, so a device with no camera shows the message
        // and finishes without a listener or photo path.
        chooseCamera();

        if (_numberOfCameras <= 0) {
            Toast.makeText(this, getString(R.string.capture_no_camera_found), Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            _changeCameraButton = (Button) findViewById(R.id.change_camera_button);
            _toggleFlashButton = (Button) findViewById(R.id.toggle_flash_button);
            _captureImageView = (ImageView) findViewById(R.id.capture_icon);
            _shutterFlash = findViewById(R.id.shutter_flash);

            _previewArea = (TextureView) findViewById(R.id.preview_area);
            _previewArea.setSurfaceTextureListener(this);

            // Only a change in the snapped angle triggers an animation; for example readings 100
            // and 130 both snap to 90 and animate once.
            _orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    _screenOrientationSmooth = orientation;

                    int newScreenOrientation = getPhoneOrientation();
                    if (newScreenOrientation != _screenOrientation) {
                        _screenOrientation = newScreenOrientation;

                        animateRotation(newScreenOrientation);
                    }
                }
            };
            _orientationListener.enable();

            _photoPath = this.getIntent().getExtras().getString(PHOTO_PATH_INTENT_PARAM);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On first resume the surface is usually not ready, so this is a no-op and
        // onSurfaceTextureAvailable starts the preview instead.
        startPreview();
    }

    @Override
    protected void onPause() {
        // Releases the camera while the activity is not in the foreground; onResume reopens it.
        stopPreview();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (_orientationListener != null)
            _orientationListener.disable();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the preview screen, which sets RESULT_OK only on accept. Back leaves the
        // default result, so the photo is deleted and the camera reopened. This runs before
        // onResume, whose later startPreview is skipped because _camera is then non-null.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        else {
            File imageFile = new File(_photoPath);
            imageFile.delete();

            startPreview();
        }
    }

    /* OnClick methods */
    public void onTakePictureClick(View view){
        if (_camera != null) {
            // Rotation is refreshed right before capture so the JPEG matches how the device is
            // held at that moment.
            setPhotoOrientation();
            // This activity serves as shutter and JPEG callback; no raw-data callback is
            // requested.
            _camera.takePicture(this, null, this);
        }
    }

    public void onSwitchCameraClick(View view){
        // Needs a surface so the newly selected camera can start immediately.
        if (_surfaceTexture != null) {
            stopPreview();
            // Wraps around; with two cameras, id 1 becomes 2 % 2 = 0.
            _cameraId = ++_cameraId % _numberOfCameras;
            startPreview();
        }
    }

    public void onToggleFlashClick(View view){
        if (_camera != null) {
            // Cycles auto, off, on, then back to auto.
            if (_flashMode.equals("auto"))
                _flashMode = "off";
            else if (_flashMode.equals("off"))
                _flashMode = "on";
            else
                _flashMode = "auto";

            setFlashMode(_flashMode);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Size is stored for picture-size and preview-size selection and the preview transform.
        _surfaceTexture = surface;
        _surfaceWidth = width;
        _surfaceHeight = height;

        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        _surfaceTexture = surface;
        _surfaceWidth = width;
        _surfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Cleared before stopping so no callback reopens the camera on a dead surface; returning
        // true lets the TextureView release the texture.
        _surfaceTexture = null;

        stopPreview();

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onShutter() {
        // The overlay fades from opaque to transparent over 250 ms and stays VISIBLE at alpha 0
        // afterwards.
        _shutterFlash.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(_shutterFlash, "alpha", 1, 0);
        animator.setDuration(250);
        animator.start();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File imageFile = new File(_photoPath);

        File directory = imageFile.getParentFile();
        // mkdirs is tried only when the folder is missing; if it fails the activity finishes
        // without a result.
        if (!directory.exists() && !directory.mkdirs()) {
            AutoTagLogger.d("Can't create directory to save image.");
            Toast.makeText(this, getString(R.string.capture_cant_create_directory), Toast.LENGTH_LONG).show();

            finish();

            return;
        }

        // The inner finally closes the stream even when write throws; any failure deletes the
        // partial file and finishes.
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (Exception error) {
            imageFile.delete();
            AutoTagLogger.d("File" + _photoPath + "not saved: "
                    + error.getMessage());
            Toast.makeText(this, getString(R.string.capture_image_could_not_be_saved), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Request code 0; the outcome is handled in onActivityResult.
        NavigationUtil.navigateToActivityForResult(this,
                CapturePhotoPreviewActivity.createOpeningIntent(this, _photoPath),
                0);
    }

    private void startPreview() {
        if (_cameraId < 0)
            Toast.makeText(this, getString(R.string.capture_no_camera_found), Toast.LENGTH_LONG).show();
        else {
            // Guards against opening twice, since onResume, the surface callback and
            // onActivityResult all call this.
            if (_camera == null && _surfaceTexture != null) {
                _camera = Camera.open(_cameraId);

                if (_camera != null && _surfaceTexture != null) {
                    try {
                        // Display orientation is set first because the size choices below read
                        // getCameraOrientation. The preview size must be set before startPreview.
                        // Flash is applied after, which also refreshes the flash button. A failure
                        // is only logged.
                        setCameraDisplayOrientation();
                        setPhotoOrientation();
                        setBestPictureSize(_surfaceWidth, _surfaceHeight);
                        setBestPreviewSize(_surfaceWidth, _surfaceHeight);

                        _camera.setPreviewTexture(_surfaceTexture);
                        _camera.startPreview();

                        setFlashMode(_flashMode);
                    } catch (Exception ex) {
                        AutoTagLogger.e("Exception during starting camera preview.", ex);
                    }
                }
            }
        }
    }

    private void stopPreview() {
        // Nulling the field lets the next startPreview open the camera again.
        if (_camera != null) {
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    /**
     * Prefers the first back-facing camera, falls back to index 0 when cameras exist, and leaves
     * -1 when there are none.
     */
    private void chooseCamera() {
        _cameraId = -1;
        _numberOfCameras = Camera.getNumberOfCameras();

        // Search for the back facing camera
        for (int i = 0; i < _numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                _cameraId = i;
                return;
            }
        }

        if (_numberOfCameras >= 1)
            _cameraId = 0;
    }

    private void setCameraDisplayOrientation() {
        _camera.setDisplayOrientation(getCameraOrientation());
    }

    private void setPhotoOrientation() {
        if (_cameraId == -1 || _camera == null)
            return;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(_cameraId, info);

        int photoRotation;

        // Front cameras subtract the device angle, back cameras add it. Example: back sensor 90
        // and device 270 give (90 + 270) % 360 = 0; front sensor 270 and device 90 give (270 - 90
        // + 360) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            photoRotation = (info.orientation - getPhoneOrientation() + 360) % 360;
        else
            photoRotation = (info.orientation + getPhoneOrientation()) % 360;

        Camera.Parameters params = _camera.getParameters();
        params.setRotation(photoRotation);

        try {
            _camera.setParameters(params);
        } catch (Exception ex) {
            AutoTagLogger.e("Exception during setting camera parameters.", ex);
        }
    }

    /**
     * Combines sensor mounting angle and display rotation into the preview rotation, mirrored for
     * front cameras. Example: back sensor 90 at ROTATION_0 gives 90. Front sensor 270 at
     * ROTATION_0 gives 270, then (360 - 270) % 360 = 90.
     */
    private int getCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(_cameraId, info);
        int degrees = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int previewOrient = 0;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            previewOrient = (info.orientation + degrees) % 360;
            previewOrient = (360 - previewOrient) % 360;  // compensate the mirror
        } else {  // back-facing
            previewOrient = (info.orientation - degrees + 360) % 360;
        }

        return previewOrient;
    }

    private int getPhoneOrientation() {
        // Rounds to the nearest multiple of 90; 300 becomes 345 / 90 = 3, giving 270, and 350
        // becomes 395 / 90 = 4, giving 360 % 360 = 0.
        return (_screenOrientationSmooth + 45) / 90 * 90 % 360;
    }

    private void setBestPictureSize(int width, int height) {
        if (_camera != null) {
            float aspectRatio;
            int orient = getCameraOrientation();

            // When the preview is rotated 90 or 270 the surface ratio is inverted before comparing
            // with camera sizes. For example a 1080x1920 surface at 90 gives 1920 / 1080, about
            // 1.78.
            if (orient == 0 || orient == 180)
                aspectRatio = (float) width / height;
            else
                aspectRatio = (float) height / width;

            Camera.Parameters params = _camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPictureSizes();

            Camera.Size bestSize = getBestSize(aspectRatio, sizes);

            if (bestSize != null) {
                params.setPictureSize(bestSize.width, bestSize.height);
                try {
                    _camera.setParameters(params);
                } catch (Exception ex) {
                    AutoTagLogger.e("Exception during setting camera parameters.", ex);
                }
            }
        }
    }

    private void setBestPreviewSize(int width, int height) {
        if (_camera != null) {
            float aspectRatio;
            int orient = getCameraOrientation();

            // Same ratio inversion as for the picture size, so preview and picture are matched to
            // the same target.
            if (orient == 0 || orient == 180)
                aspectRatio = (float) width / height;
            else
                aspectRatio = (float) height / width;

            Camera.Parameters params = _camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();

            Camera.Size bestSize = getBestSize(aspectRatio, sizes);

            if (bestSize != null) {
                // The view transform is fitted to the chosen size before the camera parameters are
                // applied.
                updateTextureViewAspectRatio(bestSize.width, bestSize.height);

                params.setPreviewSize(bestSize.width, bestSize.height);
                try {
                    _camera.setParameters(params);
                } catch (Exception ex) {
                    AutoTagLogger.e("Exception during setting camera parameters.", ex);
                }
            }
        }
    }

    /**
     * Picks the size whose width/height ratio is closest to the target, and larger area wins ties.
     * The 1000 start value lets the first size always be taken, and an empty list returns null,
     * which callers skip.
     */
    private Camera.Size getBestSize(float aspectRatio, List<Camera.Size> sizes) {
        Camera.Size bestSize = null;

        float bestAspect = 1000;

        for (Camera.Size size : sizes) {
            float currentAspect = (float) size.width / size.height;
            float diff = Math.abs(currentAspect - aspectRatio);
            if (diff < bestAspect || (diff == bestAspect && bestSize != null && size.width * size.height > bestSize.width * bestSize.height)) {
                bestAspect = diff;
                bestSize = size;
            }
        }

        return bestSize;
    }

    private void setFlashMode(String flashMode){
        if (_camera != null) {
            Camera.Parameters params = _camera.getParameters();
            params.setFlashMode(flashMode);
            try {
                _camera.setParameters(params);

                // The button image follows the _flashMode field and changes only if setParameters
                // succeeded.
                if (_flashMode.equals("off"))
                    _toggleFlashButton.setBackgroundResource(R.drawable.capture_flash_off_button_sel);
                else if (_flashMode.equals("on"))
                    _toggleFlashButton.setBackgroundResource(R.drawable.capture_flash_on_button_sel);
                else if (_flashMode.equals("auto"))
                    _toggleFlashButton.setBackgroundResource(R.drawable.capture_flash_auto_button_sel);

            } catch (Exception ex) {
                AutoTagLogger.e("Exception during setting camera parameters.", ex);
            }
        }
    }

    /**
     * Scales the preview content along one axis so the camera frame keeps its proportions inside
     * the surface. Example: portrait 1080x1920 surface (screenAR 0.5625) with a 1440x1080 preview
     * (photoAR about 1.33). newWidth = 1080 / 0.5625 = 1920 and scaleX = 1920 / 1440, about 1.33.
     * Equal ratios match no branch and leave scale 1.
     */
    private void updateTextureViewAspectRatio(int width, int height) {
        float photoAR;

        if (width > height)
            photoAR = (float)width / height;
        else
            photoAR = (float)height / width;

        float screenAR = (float)_surfaceWidth / _surfaceHeight;
        float scaleX = 1f;
        float scaleY = 1f;

        boolean isPortrait = false;
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
            isPortrait = true;

        if (isPortrait && screenAR > photoAR) {
            int newHeight = (int)((float)_surfaceWidth / _surfaceHeight * width);
            scaleY = (float)newHeight / height;
        }
        else if (isPortrait && screenAR < photoAR) {
            int newWidth = (int) ((float)height / ((float)_surfaceWidth / _surfaceHeight) );
            scaleX = (float)newWidth / width;
        }
        else if (!isPortrait && screenAR < photoAR) {
            int newHeight = (int) ((float)width / ((float)_surfaceWidth / _surfaceHeight));
            scaleY = (float)newHeight / height;
        }
        else if (!isPortrait && screenAR > photoAR) {
            int newWidth = (int)((float)_surfaceWidth / _surfaceHeight * height);
            scaleX = (float)newWidth / width;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        _previewArea.setTransform(matrix);
    }

    private void animateRotation(int newScreenOrientation) {
        float destRotation = -newScreenOrientation;

        float currentRotation = _changeCameraButton.getRotation();
        // Takes the shorter turn: from 0 toward device angle 270, dest -270 differs by less than
        // -180, so it becomes 90.
        if (destRotation - currentRotation > 180)
            destRotation -= 360;
        if (destRotation - currentRotation < -180)
            destRotation += 360;

        _changeCameraButton.animate().rotation(destRotation);
        _toggleFlashButton.animate().rotation(destRotation);
        _captureImageView.animate().rotation(destRotation);
    }
}
