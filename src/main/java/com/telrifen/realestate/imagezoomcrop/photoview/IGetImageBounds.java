package com.telrifen.realestate.imagezoomcrop.photoview;

import android.graphics.Rect;

/**
 * Implemented by views that can report the bounds of the image they currently show.
 */

public interface IGetImageBounds {
	/**
	 * @return a Rect instance which reflects the current image bounds.
	 */
	Rect getImageBounds();
}
