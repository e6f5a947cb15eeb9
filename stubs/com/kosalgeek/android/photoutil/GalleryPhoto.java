/*
 * Stand-in for the photo library com.kosalgeek.android.photoutil, which no registry here serves:
 * the gallery half, written from MainActivity's calls.
 */
package com.kosalgeek.android.photoutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GalleryPhoto {

    private final Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    public Intent openGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /** The file path of the photo: a file Uri's own path, or the image's data column for a content Uri. */
    public String getPath() {
        if (ContentResolver.SCHEME_FILE.equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(photoUri, columns, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(columns[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
