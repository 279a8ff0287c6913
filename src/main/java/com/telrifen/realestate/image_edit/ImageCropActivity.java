/*
 * Runs in two steps. onCreate launches the camera or the gallery once, and onActivityResult
 * decodes the returned picture into the bitmap field and shows it in an ImageView that PhotoView
 * makes zoomable. onConfirmBtn then maps the on-screen crop frame back to bitmap pixels. Failing
 * to get a bitmap ends the screen with RESULT_CANCELED. Callers pick the source with the ACTION
 * extra: ACTION_CAMERA selects the camera, and any other value selects the gallery.
 */
package com.telrifen.realestate.image_edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.telrifen.realestate.R;
import com.telrifen.realestate.app.TelriFenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Takes a picture from the camera or the gallery, lets the user zoom and pan it under a square
 * frame and returns the framed square as a JPEG file in the "image-path" extra.
 */
public class ImageCropActivity extends TelriFenActivity {
    /**
     * Intent keys and values shared with callers; MaintenanceFormActivity uses the same literal
     * strings.
     */
    public static final String ACTION = "ACTION";
    public static final String ACTION_CAMERA = "action-camera";
    public static final String ACTION_GALLERY = "action-gallery";
    public static final String IMAGE_PATH = "image-path";

    /**
     * Distinguish the two pickers in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;

    private ImageView imageView;
    private View cropFrame;
    /**
     * Supplies zoom and pan on imageView and reports where the drawable is drawn.
     */
    private PhotoViewAttacher attacher;
    /**
     * Full decoded picture; the crop reads its pixels, so it must be set before the confirm button
     * is used.
     */
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        imageView = (ImageView) findViewById(R.id.cropImageView);
        cropFrame = findViewById(R.id.cropFrame);
        attacher = new PhotoViewAttacher(imageView);

        // Only on first creation; after recreation the picker is already running and its result
        // still arrives here.
        if (savedInstanceState == null) {
            if (ACTION_CAMERA.equals(getIntent().getStringExtra(ACTION))) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the photo through a content URI for the cache file; the
                // authority must match a FileProvider declared for this package, or getUriForFile
                // throws IllegalArgumentException.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", getCameraFile()));
                // Lets the camera app write through that URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            }
        }
    }

    /**
     * One fixed cache file: each shot overwrites the last, and the result handler finds it without
     * any data in the result intent.
     */
    private File getCameraFile() {
        return new File(getCacheDir(), "camera.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The camera result carries no image, so the photo is read back from the
                // EXTRA_OUTPUT file.
                bitmap = BitmapFactory.decodeFile(getCameraFile().getAbsolutePath());
            } else if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
                try {
                    // Gallery results give a content URI, read through the ContentResolver.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    L.e(e);
                }
            }
        }

        // Covers a cancelled picker, a missing URI, an undecodable file and a read error.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        // Makes the attacher recompute its matrix for the new drawable.
        attacher.update();
    }

    public void onConfirmBtn(View v) {
        // The frame and the image view share the parent, so the frame's bounds are in the same
        // coordinates as the drawable's display rectangle.
        RectF displayRect = attacher.getDisplayRect();
        // Bitmap pixels per on-screen pixel. Example: a 2000 px wide bitmap shown 1000 px wide
        // gives 2, so a frame 50 px right of the image's left edge starts at x = 100.
        float scale = bitmap.getWidth() / displayRect.width();
        // Clamped to 0 when the frame starts left of or above the image.
        int x = Math.max(0, Math.round((cropFrame.getLeft() - displayRect.left) * scale));
        int y = Math.max(0, Math.round((cropFrame.getTop() - displayRect.top) * scale));
        // The side is the frame width in bitmap pixels, cut down so the square stays inside the
        // bitmap. Example: a 2000 x 1500 bitmap with x = 100, y = 900 and a 400 px frame at scale
        // 2 gives min(800, min(1900, 600)) = 600. One scale serves both axes because the picture
        // is zoomed uniformly.
        int size = Math.min(Math.round(cropFrame.getWidth() * scale),
                Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, size, size);

        try {
            // A timestamped name gives each crop its own file.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(file);
            // JPEG at quality 90.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();

            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, file.getAbsolutePath());
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            L.e(e);
        }
        finish();
    }

    public void onCancelBtn(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
