/*
 * Stand-in for the photo library com.kosalgeek.android.photoutil, which no registry here serves:
 * the camera half, written from MainActivity's calls.
 */
package com.kosalgeek.android.photoutil;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class CameraPhoto {

    private final Context context;
    private String photoPath;

    public CameraPhoto(Context context) {
        this.context = context;
    }

    /** An image-capture intent whose output is a new, uniquely named file in the public Pictures folder. */
    public Intent takePhotoIntent() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        photoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        return intent;
    }

    /** Asks the media scanner to index the photo's file. */
    public void addToGallery() {
        MediaScannerConnection.scanFile(context, new String[]{photoPath}, null, null);
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
