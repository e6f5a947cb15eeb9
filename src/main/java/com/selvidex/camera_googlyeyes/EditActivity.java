/*
 * Shows a chosen photo, lets the user drop eye stickers onto it and saves the composed screen area
 * as a PNG. onCreate sets everything up. It reads the photo path from the launching intent's
 * extras, attaches the buy, save and long-press handlers, and starts a banner ad. Long-pressing
 * the photo adds sticker views to mLayout, and the save handler later draws that same mLayout into
 * a bitmap through viewToBitmap and writes it with saveImage. Whatever sits on mLayout at the
 * moment of the tap therefore ends up in the file. Permission results are forwarded to the banner.
 */
package com.selvidex.camera_googlyeyes;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditActivity extends AppCompatActivity {

    ImageView editPhoto;
    /**
     * Container that receives the sticker views, anchors the hint snackbar and is the view
     * rendered into the saved image.
     */
    RelativeLayout mLayout;
    Banner banner;
    Button buy,save;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        //  Firebase logs started
        FirebaseCrash.log("EditActivity Started");

        banner = findViewById(R.id.banner);
        editPhoto = findViewById(R.id.iv_photo);
        mLayout = findViewById(R.id.framelayout);
        buy = findViewById(R.id.tb_buy);
        save = findViewById(R.id.tb_save);
        mToolbar = findViewById(R.id.toolbar);

        //  Custom action bar
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        //  Hint notification
        Snackbar snackbar=Snackbar.make(mLayout,"Hint: Long Press on photo to start",Snackbar.LENGTH_LONG);
        snackbar.show();

        //  Premium link
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  Vibrate on tap
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(100);

                //  Custom dialog popup
                final Dialog dialog = new Dialog(EditActivity.this);
                dialog.setContentView(R.layout.custom_dialog);

                //  Firebase log popup
                FirebaseCrash.log("buy button clicked");

                //  Create dialog element
                TextView titleText = dialog.findViewById(R.id.tv_title);
                TextView adsText = dialog.findViewById(R.id.tv_ads);
                Button yes = dialog.findViewById(R.id.btn_yes);
                Button no = dialog.findViewById(R.id.btn_no);

                //  Yes button action
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes opens the premium app's store listing through whatever app handles
                        // ACTION_VIEW; the dialog is not dismissed here, so it is still showing
                        // when the user comes back.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selvidex.camera_googlyeyespro"));
                        startActivity(browserIntent);
                    }
                });

                //  No button action
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //  Show dialog
                dialog.show();
            }
        });

        //  Save button
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  Vibrate on tap
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(100);

                //  Render the layout to a bitmap and save it
                String TimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // Rendering happens at tap time, so the bitmap holds every sticker added so far.
                Bitmap imgbitmap = viewToBitmap(mLayout);
                boolean saved = saveImage(imgbitmap, TimeStamp);
                // saveImage passes back the result of compress, so the toast says whether the PNG
                // was actually written.
                Toast.makeText(getApplicationContext(), saved ? "Saved!" : "Error saving image", Toast.LENGTH_LONG).show();

                //  Firebase log save
                FirebaseCrash.log("save button clicked");
            }
        });

        //  Get image path of selected photo
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            // If both keys were present, the gallery path wins; extras holding neither key leave
            // the view empty and show no toast.
            if (extras.containsKey("galleryPhoto")) {

                //  Retrieve Gallery photo
                String photoPath = extras.getString("galleryPhoto");
                try {
                    // The loader call declares FileNotFoundException, which is the only failure
                    // handled here.
                    Drawable imgdraw = ImageLoader.init().from(photoPath).getImageDrawable();
                    editPhoto.setImageDrawable(imgdraw);

                } catch (FileNotFoundException e) {
                    // A missing file leaves the photo view blank, with the same toast as no extras.
                    Toast.makeText(this, "Error retrieving image", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            else if (extras.containsKey("cameraPhoto")) {

                //  Retrieve Camera photo
                String photoPath = extras.getString("cameraPhoto");
                try {
                    Drawable imgdraw = ImageLoader.init().from(photoPath).getImageDrawable();
                    editPhoto.setImageDrawable(imgdraw);

                } catch (FileNotFoundException e) {
                    Toast.makeText(this, "Error retrieving image", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }


        }
        else {
            // No extras at all means the activity was started without any photo path.
            Toast.makeText(this, "Error retrieving image", Toast.LENGTH_LONG).show();
        }

        //  Long click to add an eye sticker
        editPhoto.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                // Each long press creates a fresh sticker, so repeated presses stack several eyes;
                // returning true consumes the press so no ordinary click follows it.
                final StickerImageView sticker = new StickerImageView(getApplicationContext());
                sticker.setImageResource(R.drawable.eye);
                // Adding the sticker to mLayout rather than to the ImageView places it in the area
                // that the save handler captures.
                mLayout.addView(sticker);
                return true;
            }
        });

        // Every callback only logs its own name to the Firebase crash log and to logcat; none of
        // them changes the screen.
        banner.setListener(new BannerListener() {
            @Override
            public void onBannerError(View banner, Exception e) {
                FirebaseCrash.log("onBannerError");
                Log.v("TAG","onBannerError");
            }

            @Override
            public void onBannerLoaded(View banner) {
                FirebaseCrash.log("onBannerLoaded");
                Log.v("TAG","onBannerLoaded");
            }

            @Override
            public void onBannerClosed(View banner) {
                FirebaseCrash.log("onBannerClosed");
                Log.v("TAG","onBannerClosed");
            }

            @Override
            public void onBannerFinished() {
                FirebaseCrash.log("onBannerFinished");
                Log.v("TAG","onBannerFinished");
            }

            @Override
            public void onBannerClicked(View banner) {
                FirebaseCrash.log("onBannerClicked");
                Log.v("TAG","onBannerClicked");
            }

            @Override
            public void onNoFill(View banner) {
                FirebaseCrash.log("onNoFill");
                Log.v("TAG","onNoFill");
            }

        });

        banner.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");

        Banner.setLoc(true);
        // The listener and inventory are set before load() so that its outcome reaches the
        // callbacks above.
        banner.load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results arriving at this activity go straight to the banner; nothing else
        // here acts on them.
        banner.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //  For save button
    public Bitmap viewToBitmap(View v) {

        // ARGB_8888 uses four bytes per pixel with alpha, e.g. a 1080 by 1440 view needs 6,220,800
        // bytes. Width and height must be positive, which holds once the view has been laid out,
        // as it is by the time the save button can be tapped.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw() paints the view and all its children onto the canvas.
        v.draw(canvas);

        return bitmap;
    }

    //  Method to save image
    private boolean saveImage(Bitmap finalBitmap, String image_name) {

        // Files go into a GooglyEyesCamera folder under the shared public Pictures directory.
        // mkdirs creates it when needed, and its result is ignored, so a failure only shows when
        // the stream is opened.
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES+"/GooglyEyesCamera").toString();
        File myDir = new File(root);
        myDir.mkdirs();
        // A stamp in the form yyyyMMdd_HHmmss gives a name like GooglyPhotoyyyyMMdd_HHmmss.png.
        String fname = "GooglyPhoto"+ image_name +".png";
        File file = new File (myDir, fname);

        //  Ask the media scanner to index the file
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/png"}, null);

        // A file left by an earlier save in the same second is removed, so the new image replaces
        // it.
        if (file.exists ()) file.delete ();
        Log.i("LOAD", root + fname);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect. compress returns false when
            // the bitmap could not be written, and that value becomes this method's result.
            boolean written = finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return written;

        } catch (Exception e) {
            // Failures are logged and reported to Firebase Crash, and the caller gets false.
            FirebaseCrash.logcat(Log.ERROR, "saveImage", "Exception caught");
            FirebaseCrash.report(e);
            e.printStackTrace();
            return false;
        }
    }
}
