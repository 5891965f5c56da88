/*
 * Shows the photo whose path comes in the opening intent and answers the capturing screen. Accept
 * sets RESULT_OK, while back finishes without setting a result, which the caller treats as
 * rejection.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syvoria.android.BitmapUtils;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;

import java.io.File;

public class CapturePhotoPreviewActivity extends ActivityBase {
    private static final String PHOTO_PATH_INTENT_PARAM = "PhotoPath";

    private String _imagePath;

    private ImageView _previewImage;

    public static Intent createOpeningIntent(Context sourceContext, String filePath) {
        Intent openingIntent = new Intent(sourceContext, CapturePhotoPreviewActivity.class);
        openingIntent.putExtra(PHOTO_PATH_INTENT_PARAM, filePath);
        return openingIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_photo_preview);

        _previewImage = (ImageView) findViewById(R.id.image_view);

        _imagePath = this.getIntent().getExtras().getString(PHOTO_PATH_INTENT_PARAM);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The image is decoded again on every resume.
        setImage(_imagePath);
    }

    /* OnClick methods */
    public void onBackButtonClick(View view){
        // No result is set, so the caller sees a cancelled result.
        this.finish();
    }

    public void onAcceptButtonClick(View view){
        setResult(Activity.RESULT_OK);
        this.finish();
    }

    private void setImage(String filePath) {
        File imgFile = new  File(filePath);

        // A missing file leaves the view empty. A decode failure is only logged, bounded by the
        // screen's maximum size.
        if (imgFile.exists()) {
            try {
                Bitmap bmp = BitmapUtils.getCorrectlyOrientedImage(this, filePath, BitmapUtils.getScreenMaxSize(this));
                _previewImage.setImageBitmap(bmp);
            } catch (Exception ex) {
                AutoTagLogger.e("Exception during decoding bitmap.", ex);
            }
        }
    }
}
