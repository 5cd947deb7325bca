/*
 * Full-screen promotional overlay: it dims the screen and shows a splash image scaled to the
 * display width, with a close button at the image's bottom-left and an accept button at its
 * bottom-right. Tapping the image or accept opens the store page named by CrossManager.packageUrl
 * and then finishes. Tapping close or the dimmed area only finishes. The image bitmap is taken
 * from ESActivity.splashBitmap when the activity is created.
 */
package com.es;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.es.cross.CrossManager;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {
    private AssetManager assetManager;

    //Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reference size whose aspect ratio scales the image and the buttons; landscape swaps in a
        // wider, shorter size.
        int width = 975;
        int height = 1368;

        boolean isLandscape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = 1280;
            height = 624;
            isLandscape = true;
        }

        assetManager = getAssets();
        Bitmap closeIcon = null;
        Bitmap acceptIcon = null;
        // Both button icons are read from assets; if either fails to open, the error is logged and
        // the activity closes before any view is built.
        try {
            InputStream in = assetManager.open("es/close.png");
            closeIcon = BitmapFactory.decodeStream(in);
            in.close();
            in = assetManager.open("es/accept.png");
            acceptIcon = BitmapFactory.decodeStream(in);
            in.close();


        } catch (IOException e) {
            Log.e("ESError", e.getMessage());
            finish();
            return;
        }

        final RelativeLayout rlayout = new RelativeLayout(this);
        rlayout.setBackgroundColor(Color.argb(160, 0, 0, 0));
        rlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rlayout.setGravity(Gravity.CENTER);
        // Clickable backdrop: any tap outside the image and buttons lands here and closes the
        // overlay.
        rlayout.setClickable(true);
        rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(ESActivity.splashBitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToStore();
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The integer division happens before the float conversion. Example: portrait at 1080 px
        // wide gives padding 90, image width 990, ratio 990/975 ≈ 1.015 and height ≈ 1389;
        // landscape at 1920 px gives padding 480, width 1440, ratio 1.125 and height 702.
        float padding = metrics.widthPixels / 12;
        if (isLandscape) {
            padding = metrics.widthPixels / 4;
        }
        float imageViewWidth = metrics.widthPixels - padding;
        float ratio = imageViewWidth / width;
        float imageViewHeight = ratio * height;

        rlayout.addView(imageView, (int) imageViewWidth, (int) imageViewHeight);

        ImageView closeImageView = new ImageView(this);
        closeImageView.setImageBitmap(closeIcon);
        closeImageView.setOnClickListener(oc);

        ImageView acceptImageView = new ImageView(this);
        acceptImageView.setImageBitmap(acceptIcon);
        acceptImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToStore();
            }
        });


        // Buttons are 100 reference units square, so they scale with the image: 101 px in the 1080
        // px portrait example. The top margins drop both buttons to the image's bottom edge, and
        // the accept button's left margin pushes it to the right edge, e.g. top 1288 and left 889.
        int btnWH = (int) (100 * ratio);
        RelativeLayout.LayoutParams closeImageViewP = new RelativeLayout.LayoutParams(btnWH, btnWH);
        closeImageViewP.topMargin = (int) imageViewHeight - btnWH;
        rlayout.addView(closeImageView, closeImageViewP);

        RelativeLayout.LayoutParams acceptImageViewP = new RelativeLayout.LayoutParams(btnWH, btnWH);
        acceptImageViewP.leftMargin = (int) imageViewWidth - btnWH;
        acceptImageViewP.topMargin = (int) imageViewHeight - btnWH;
        rlayout.addView(acceptImageView, acceptImageViewP);


        setContentView(rlayout);
    }

    public void finishThis() {
        finish();
    }

    /**
     * Field initializers run during construction, so this listener already exists when onCreate
     * attaches it to the close button.
     */
    private View.OnClickListener oc = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishThis();
        }
    };


    public void openUri(String packageName) {
        try {
            if (packageName.contains("http")) {
                startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri
                                .parse(packageName)));
            } else {
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName))
                );
            }
        } catch (ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
            );
        }
    }

    /**
     * Finishing after the intent is launched removes the overlay, so returning to the app does not
     * show it again.
     */
    public void redirectToStore() {
        openUri(CrossManager.packageUrl);
        finish();
    }
}
