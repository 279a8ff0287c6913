/*
 * Shows an image from a URL over a given ViewGroup with zoom and pan, and removes it again by
 * looking up the shown view's id.
 */
package com.telrifen.realestate.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrifen.realestate.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenImageView {
    public static void showImage(Context context, ViewGroup layout, String imageURL) {
        // Inflated without a parent, so the size is set here and the image fills the layout that
        // receives it.
        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.full_screen_image_view, null, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Adds pinch zoom and panning, fitted again once the picture has loaded. The attacher is not kept in a field.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(view);
        ImageLoader.getInstance().displayImage(imageURL, view, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                attacher.update();
            }
        });
        // Added as the last child of the layout; a second call adds another image on top of the
        // first.
        layout.addView(view);
    }

    public static void closeImage(ViewGroup layout) {
        // Only the first view found with that id is removed, so stacked images need one call each.
        if (layout.findViewById(R.id.fullScreenImageView) != null) {
            layout.removeView(layout.findViewById(R.id.fullScreenImageView));
        }
    }
}
