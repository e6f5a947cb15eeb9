/*
 * Robolectric tests for MainActivity: the permission request at start and the answers to it, and
 * the camera and gallery flows that end by starting EditActivity with a photo path. Before each
 * test a MediaProvider is built and registered under the media authority, so content queries and
 * calls for media Uris reach its in-memory list of paths. The camera flow relies on CameraPhoto
 * creating the output file before capture, and the gallery flow on GalleryPhoto reading the path
 * from a file Uri directly or from this provider for a content Uri.
 */
package com.selvidex.camera_googlyeyes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matters: the request must list exactly these three in this order, and the first
     * two are granted alone to leave the camera missing.
     */
    private static final String[] PERMISSIONS =
            {permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};

    private MediaProvider media;

    @Before
    public void registerMediaProvider() {
        // A fresh provider per test, so files starts empty and the first recorded path gets id 0.
        media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
    }

    @Test
    public void opensWithBothRowsAndAsksForPermissionsUnlessAllAreGranted() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each button sits inside its own row, and the tests below click the row as well as the
        // button to start the same pick.
        assertEquals(activity.findViewById(R.id.btn_camera).getParent(), activity.findViewById(R.id.ll_camera));
        assertEquals(activity.findViewById(R.id.btn_gallery).getParent(), activity.findViewById(R.id.ll_gallery));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.MY_PERMISSIONS_REQUEST, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // Read and write granted but not the camera: a new screen still asks. Grants stay on the
        // application, so adding all three makes the next screen ask for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
        assertNotNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void permissionAnswerToastsAndClosesTheScreenUnlessGranted() {
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST, PERMISSIONS, new int[]{granted, granted, granted});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST, PERMISSIONS, new int[]{denied, granted, granted});
        assertEquals("Permission Denied, Closing...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(MainActivity.class);
        // Empty arrays, as when the request is cancelled, count as not granted and close the
        // screen.
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST, new String[0], new int[0]);
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(MainActivity.class);
        // A denial in the middle also closes, so every result counts, not only the first.
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST, PERMISSIONS, new int[]{granted, denied, granted});
        assertEquals("Permission Denied, Closing...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoOpensEditScreenWithItsPathAndCancelStays() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_camera).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The click has already made one path reach the provider, and the file exists on disk
        // because CameraPhoto creates it before handing out the capture intent.
        assertEquals(1, media.files.size());
        String path = media.files.get(0);
        assertTrue(new File(path).isFile());
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The result intent is empty: the path sent on comes from the one CameraPhoto kept, and
        // the same path is handed to the media scanner.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, edit.getStringExtra("cameraPhoto"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        activity.findViewById(R.id.ll_camera).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // Emptying the queue means the null check after the cancel shows the cancel started
        // nothing, not that an older start was consumed.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryPhotoOpensEditScreenWithItsPathFromFileOrContentUri() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_gallery).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", edit.getStringExtra("galleryPhoto"));

        // No camera click in this test, so b.jpg is the first entry, id 0, which is the last
        // segment of the content Uri below; query parses 0 and returns this path.
        media.files.add("/sdcard/DCIM/b.jpg");
        activity.findViewById(R.id.ll_gallery).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        assertEquals("/sdcard/DCIM/b.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("galleryPhoto"));
    }

    /**
     * The device's media provider: it gives each scanned file a content Uri, whose data column is
     * the file's path (the framework scans a camera intent's file output for apps targeting SDK 23).
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * A path's index in this list is its id, the last segment of the content Uris handed out
         * and queried.
         */
        final List<String> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            files.add(arg);
            Bundle out = new Bundle();
            // Records the path and returns its content Uri; the first path recorded becomes
            // .../media/0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (files.size() - 1)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only one value per row, so the projection must name a single column, as
            // GalleryPhoto's data-column query does; an id outside the list throws.
            cursor.addRow(new Object[]{files.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
