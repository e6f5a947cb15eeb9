/*
 * Stand-in for the photo library com.kosalgeek.android.photoutil, which no registry here serves:
 * the image loader, written from EditActivity's calls.
 */
package com.kosalgeek.android.photoutil;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageLoader {

    private String path;

    public static ImageLoader init() {
        return new ImageLoader();
    }

    public ImageLoader from(String path) {
        this.path = path;
        return this;
    }

    /** Decodes the file into a drawable. */
    public Drawable getImageDrawable() throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        return Drawable.createFromPath(path);
    }
}
