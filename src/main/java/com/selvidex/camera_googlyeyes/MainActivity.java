/*
 * Home screen that lets the user pick a photo from the camera or the gallery and hands its file
 * path to EditActivity. Each source has a button and a surrounding layout with identical click
 * handlers, which start the matching intent under its own request code and vibrate.
 * onActivityResult uses that code to get the path from the same helper object that built the
 * intent, then starts EditActivity with an extra named after the source. On API 23 and later,
 * storage and camera permissions are checked at startup, and the screen closes if any is denied.
 */
package com.selvidex.camera_googlyeyes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.kosalgeek.android.photoutil.CameraPhoto;
import com.kosalgeek.android.photoutil.GalleryPhoto;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    Button ButtonCamera, ButtonGallery;
    GalleryPhoto galleryPhoto;
    /**
     * The same instance that builds the capture intent is later asked for the photo path, so it
     * carries the pending capture between the click and onActivityResult.
     */
    CameraPhoto cameraPhoto;
    LinearLayout llCamera,llGallery;

    //  Access Firebase
    private FirebaseAnalytics mFirebaseAnalytics;

    //  Setup request codes
    final int GALLERY_REQUEST = 2200;
    /**
     * The two photo codes must differ so onActivityResult can tell a camera result from a gallery
     * one; the permission code is matched in onRequestPermissionsResult.
     */
    final int CAMERA_REQUEST = 1100;
    final int MY_PERMISSIONS_REQUEST = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //  Content view setup
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //  Request for permission

        if(Build.VERSION.SDK_INT >= 23) {
            // Runtime permission checks exist only from API 23; earlier versions grant manifest
            // permissions at install, so the call is skipped there.
            checkPermissions();
        }

        cameraPhoto = new CameraPhoto(getApplicationContext());
        galleryPhoto = new GalleryPhoto(getApplicationContext());

        ButtonCamera = findViewById(R.id.btn_camera);
        ButtonGallery = findViewById(R.id.btn_gallery);
        llCamera = findViewById(R.id.ll_camera);
        llGallery = findViewById(R.id.ll_gallery);

        ButtonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // If takePhotoIntent throws, nothing is started and the vibration is skipped,
                    // because the throw happens before it; the error goes to Firebase Crash.
                    startActivityForResult(cameraPhoto.takePhotoIntent(), CAMERA_REQUEST);

                    //  Vibrate on tap
                    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                } catch (IOException e) {

                    FirebaseCrash.logcat(Log.ERROR, "ButtonCamera", "IOException caught");
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }

            }
        });

        // Same action as the camera button, so tapping the surrounding layout behaves like tapping
        // the button.
        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    startActivityForResult(cameraPhoto.takePhotoIntent(),CAMERA_REQUEST);

                    //  Vibrate on tap
                    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                } catch (IOException e) {

                    FirebaseCrash.logcat(Log.ERROR, "ButtonCamera", "IOException caught");
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }
        });

        ButtonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Any exception from building or starting the gallery intent is caught, not
                    // only IOException.
                    Intent in = galleryPhoto.openGalleryIntent();
                    startActivityForResult(in , GALLERY_REQUEST);

                    //  Vibrate on tap
                    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                } catch (Exception e) {

                    FirebaseCrash.logcat(Log.ERROR, "ButtonGallery", "Exception caught");
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }
        });

        // Same action as the gallery button, for taps on its surrounding layout.
        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent in = galleryPhoto.openGalleryIntent();
                    startActivityForResult(in , GALLERY_REQUEST);

                    //  Vibrate on tap
                    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                } catch (Exception e) {

                    FirebaseCrash.logcat(Log.ERROR, "ButtonGallery", "Exception caught");
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Cancelled or failed results are ignored, and the user stays on this screen.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == GALLERY_REQUEST)
            {
                // The gallery returns a URI; galleryPhoto resolves it to a file path because
                // EditActivity loads the photo by path.
                galleryPhoto.setPhotoUri(data.getData());
                String photoPath = galleryPhoto.getPath();
                Intent i = new Intent(MainActivity.this,EditActivity.class);
                i.putExtra("galleryPhoto",photoPath);
                startActivity(i);
            }

            else if (requestCode == CAMERA_REQUEST) {
                // The camera path is read from cameraPhoto rather than from data; the photo now
                // exists, so it is added to the gallery here.
                cameraPhoto.addToGallery();
                String photoPath = cameraPhoto.getPhotoPath();
                Intent i = new Intent(MainActivity.this, EditActivity.class);
                i.putExtra("cameraPhoto",photoPath);
                startActivity(i);
            }
        }
    }

    //  Request for permission

    private void checkPermissions() {
        int readPermissionCheck = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermissionCheck = checkSelfPermission(android.Manifest.permission.CAMERA);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all three
        // are granted; e.g. granted, granted, denied gives -1 and triggers the request.
        if (readPermissionCheck + writePermissionCheck + cameraPermissionCheck != 0) {

            // All three are requested together even if only one is missing; the answer arrives in
            // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST.
            this.requestPermissions(
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE
                            , android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ,android.Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST);
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results for any other request code fall through and are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {

                // Every requested permission must be granted; one denial, or an empty array from
                // an interrupted request, counts as denied and closes the screen.
                boolean allGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(this, "Permission Denied, Closing...", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }
}
