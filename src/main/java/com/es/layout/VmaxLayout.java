/*
 * Builds two ad video screens in code: a full-screen black billboard and a transparent inline
 * player, each returned as a detached RelativeLayout root. Every view that other code needs gets
 * an id from View.generateViewId, and that id is stored in the static ids map under a fixed name,
 * which getIdentifier later reads back. Images and the progress drawable come from the assets
 * folder under "vmax/", and all sizes are converted from dp to pixels with getDIP. The two
 * builders share the map and store several of the same names, so each build overwrites the earlier
 * entries, and a lookup returns the id from whichever layout was built last for that name.
 */
package com.es.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.vmax.android.ads.mediation.partners.VmaxAdPlayer;
import com.vmax.android.ads.vast.VastVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * All members are static, so the ids map is shared by every caller and by both layout builders for
 * the life of the process.
 */
public class VmaxLayout {

    // Generated view ids, keyed by the names the layout elements are looked up with
    public static HashMap<String,Integer> ids = new HashMap<String, Integer>();
    
    /**
     * Returns the id stored under name, or -1 when no layout has stored that name yet. Every
     * lookup is logged at error level under the tag "ES". The value -1 equals View.NO_ID, so
     * findViewById with it returns null.
     */
    public static int getIdentifier(String name) {
    	Log.e("ES", "GetID : " + name);
        // The key is checked first because get on a missing key yields null, and unboxing that
        // null into the int return type would throw NullPointerException.
        if (ids.containsKey(name))
            return ids.get(name);

        return -1;
    }

    /**
     * Builds the full-screen layout: a black root holding a centred video container, with close,
     * skip, sound and countdown overlays around its corners. Views added later are drawn over
     * earlier ones that share their space.
     */
    public static RelativeLayout createVmaxVastBilboardLayout(Activity activity) {
        Log.e("ES", "createVmaxVastBilboardLayout");
            // Both values are in pixels for the current screen: at density 2, padding is 20 px and
            // buttonSize is 80 px.
            int padding = getDIP(10, activity);
            int buttonSize = getDIP(40, activity);
            // setTextSize(float) takes sp, so it scales this itself: at scaledDensity 2, 32 px.
            float textSize = 16;
            // The root fills its parent, and its black background shows around the video when the
            // video does not fill the height.
            RelativeLayout result = new RelativeLayout(activity);
            result.setBackgroundColor(Color.BLACK);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            result.setLayoutParams(params);
            // The container spans the full width but only wraps its content's height, and it is
            // centred in the root. It holds the video, the loading spinner and the replay button.
            RelativeLayout fl_video_container = new RelativeLayout(activity);
            fl_video_container.setGravity(Gravity.CENTER_VERTICAL);
            // generateViewId gives an id that does not clash with other generated ids. Storing it
            // under the name replaces any id an earlier build stored for the same name.
            fl_video_container.setId(View.generateViewId());
            ids.put("fl_video_container", fl_video_container.getId());
            LayoutParams fl_video_container_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // For rules that take no anchor view, -1 is RelativeLayout.TRUE, which turns the rule
            // on.
            fl_video_container_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            fl_video_container.setLayoutParams(fl_video_container_params);
            result.addView(fl_video_container);


            // The video view is added to the container first, so the spinner and replay button
            // added after it are drawn on top of it.
            VastVideoView vv_vast_video = new VastVideoView(activity);
            vv_vast_video.setVisibility(FrameLayout.VISIBLE);
            LayoutParams vv_vast_video_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            vv_vast_video_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            vv_vast_video.setLayoutParams(vv_vast_video_params);
            vv_vast_video.setId(View.generateViewId());
            ids.put("vv_vast_video", vv_vast_video.getId());
            fl_video_container.addView(vv_vast_video);

            // The default ProgressBar style is an indeterminate spinner. It starts visible and
            // centred over the video.
            ProgressBar pb_video_loading = new ProgressBar(activity);
            pb_video_loading.setVisibility(FrameLayout.VISIBLE);
            LayoutParams pb_video_loading_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pb_video_loading_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            pb_video_loading.setLayoutParams(pb_video_loading_params);
            pb_video_loading.setId(View.generateViewId());
            ids.put("pb_video_loading", pb_video_loading.getId());
            fl_video_container.addView(pb_video_loading);

            // The replay button starts hidden and sits in the bottom-left corner of the video
            // container, not of the whole screen.
            ImageView iv_replay_video = new ImageView(activity);
            iv_replay_video.setPadding(padding, padding, padding, padding);
            iv_replay_video.setVisibility(FrameLayout.GONE);
            setImageViewBitmap(activity, iv_replay_video, "vmax_replay.png");
            LayoutParams iv_replay_video_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iv_replay_video_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            iv_replay_video_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            iv_replay_video.setLayoutParams(iv_replay_video_params);
            iv_replay_video.setId(View.generateViewId());
            ids.put("iv_replay_video", iv_replay_video.getId());
            fl_video_container.addView(iv_replay_video);

            // The close button is placed on the root at the top right and starts hidden.
            ImageView iv_close_button = new ImageView(activity);
            iv_close_button.setPadding(padding, padding, padding, padding);
            iv_close_button.setVisibility(FrameLayout.GONE);
            setImageViewBitmap(activity, iv_close_button, "vmax_close_advertisement_video.png");
            LayoutParams iv_close_button_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iv_close_button_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            iv_close_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            iv_close_button.setLayoutParams(iv_close_button_params);
            iv_close_button.setId(View.generateViewId());
            ids.put("iv_close_button", iv_close_button.getId());
            result.addView(iv_close_button);

            // ADD SKIP BUTTON
            FrameLayout skipLayout = new FrameLayout(activity);
            // The skip group takes the same top-right corner as the close button. Because it is
            // added to the root after the close button, it is drawn over it when both are visible.
            // Its circle image and text are both centred, so the text sits on top of the circle.
            skipLayout.setVisibility(FrameLayout.GONE);
            LayoutParams skipLayout_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            skipLayout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            skipLayout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            skipLayout.setLayoutParams(skipLayout_params);
            skipLayout.setId(View.generateViewId());
            ids.put("skipLayout", skipLayout.getId());

            ImageView iv_skipcircle_button = new ImageView(activity);
            iv_skipcircle_button.setPadding(padding, padding, padding, padding);
            iv_skipcircle_button.setVisibility(FrameLayout.VISIBLE);
            setImageViewBitmap(activity, iv_skipcircle_button, "vmax_skip.png");
            FrameLayout.LayoutParams iv_skipcircle_button_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iv_skipcircle_button_params.gravity = Gravity.CENTER;
            iv_skipcircle_button.setLayoutParams( iv_skipcircle_button_params );
            iv_skipcircle_button.setId(View.generateViewId());
            ids.put("iv_skipcircle_button", iv_skipcircle_button.getId());
            skipLayout.addView(iv_skipcircle_button);

            // No text, size or colour is set here, so the skip text starts empty and uses the
            // TextView defaults.
            TextView tv_skip_text = new TextView(activity);
            tv_skip_text.setPadding(padding, padding, padding, padding);
            tv_skip_text.setVisibility(TextView.VISIBLE);
            FrameLayout.LayoutParams tv_skip_text_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv_skip_text_params.gravity = Gravity.CENTER;
            tv_skip_text.setLayoutParams( tv_skip_text_params );
            tv_skip_text.setId(View.generateViewId());
            ids.put("tv_skip_text", tv_skip_text.getId());
            skipLayout.addView( tv_skip_text );

            result.addView(skipLayout);

            // The sound toggle starts hidden in the top-left corner, showing the unmute image.
            ImageView iv_sound_button = new ImageView(activity);
            iv_sound_button.setPadding(padding, padding, padding, padding);
            iv_sound_button.setVisibility(FrameLayout.GONE);
            setImageViewBitmap(activity, iv_sound_button, "vmax_unmute.png");
            LayoutParams iv_sound_button_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iv_sound_button_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            iv_sound_button_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            iv_sound_button.setLayoutParams(iv_sound_button_params);
            iv_sound_button.setId(View.generateViewId());
            ids.put("iv_sound_button", iv_sound_button.getId());
            result.addView(iv_sound_button);

            // The countdown group sits bottom-left on the root and starts hidden. It stacks a
            // background image, a progress ring and the count text in the order they are added,
            // each centred.
            FrameLayout progressLayout = new FrameLayout(activity);
            progressLayout.setVisibility(FrameLayout.GONE);
            LayoutParams progressLayout_params= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progressLayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            progressLayout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            progressLayout.setLayoutParams(  progressLayout_params );
            progressLayout.setId(View.generateViewId());
            ids.put("progressLayout", progressLayout.getId());

            ImageView vmax_skipbg = new ImageView(activity);
            vmax_skipbg.setPadding(0, 0, 0, 0);
            vmax_skipbg.setVisibility(FrameLayout.VISIBLE);

            setImageViewBitmap( activity , vmax_skipbg, "vmax_skipbg.png");
            // The background and the ring both use the fixed buttonSize square, so they line up
            // exactly; at density 2 each is 80 by 80 px.
            FrameLayout.LayoutParams vmax_skipbg_params = new FrameLayout.LayoutParams( buttonSize, buttonSize );
            vmax_skipbg_params.gravity = Gravity.CENTER;
            vmax_skipbg.setLayoutParams( vmax_skipbg_params );
            vmax_skipbg.setId(View.generateViewId());
            ids.put("vmax_skipbg", vmax_skipbg.getId());
            progressLayout.addView( vmax_skipbg );

             // A horizontal, determinate bar is used so it can show a fraction, and it draws its
             // ring through the drawable loaded below.
             ProgressBar mediacontroller_progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            mediacontroller_progress.setVisibility(FrameLayout.VISIBLE);
             FrameLayout.LayoutParams mediacontroller_progress_params = new FrameLayout.LayoutParams( buttonSize, buttonSize);
            mediacontroller_progress_params.gravity = Gravity.CENTER;

            mediacontroller_progress.setLayoutParams(mediacontroller_progress_params);
            // With a maximum of 1000, progress is counted in thousandths: a quarter of the way
            // through is 250. The inline layout's ring uses 100 instead.
            mediacontroller_progress.setMax(1000);
            mediacontroller_progress.setIndeterminate(false);
            // getDrawableFromAssetFolder returns null when the asset cannot be opened, and that
            // null is what the bar is given in that case.
            mediacontroller_progress.setProgressDrawable(getDrawableFromAssetFolder("vmax_video_progress_drawable.xml", activity));
            mediacontroller_progress.setId(View.generateViewId());
            ids.put("mediacontroller_progress", mediacontroller_progress.getId());
            // The ring goes over the background image and under the count text in progressLayout.
            progressLayout.addView(mediacontroller_progress);

            TextView progressCount = new TextView(activity);
            progressCount.setPadding(padding, padding, padding, padding);
            progressCount.setVisibility(TextView.VISIBLE);
            FrameLayout.LayoutParams progressCount_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progressCount_params.gravity = Gravity.CENTER;
            progressCount.setLayoutParams( progressCount_params );
            // textSize is in sp, so the count keeps its size relative to the user's font scale.
            progressCount.setTextSize( textSize );
            progressCount.setTextColor( Color.WHITE );
            progressCount.setText(" 0");
            progressCount.setId(View.generateViewId());
            ids.put("progressCount", progressCount.getId());
            progressLayout.addView( progressCount );

            result.addView(progressLayout);
            // The root is returned without being attached to any window, so the caller must add it
            // to the activity.
            return result;
    }

    /**
     * Converts a dp size to whole pixels for the activity's screen density.
     */
    public static int getDIP(int size, Activity ctx) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative sizes: 10 dp at
        // density 1.5 gives 15.5, which truncates to 15, and 40 dp at density 2.625 gives 105.5,
        // which truncates to 105.
        int dpAsPixels = (int) (size * scale + 0.5f);
        return dpAsPixels;
    }

    /**
     * Loads the named image from the assets "vmax/" folder and sets it as the view's bitmap.
     */
    public static void setImageViewBitmap(Activity activity, ImageView imgView, String name ) {
        try {
            InputStream istr = activity.getAssets().open("vmax/" + name);
            // decodeStream returns null when the data is not a decodable image, and
            // setImageBitmap(null) leaves the view with no image.
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            imgView.setImageBitmap(bitmap);
        } catch (IOException ex) {
            // When the asset cannot be opened, the view is left without an image, and the only
            // sign of the failure is the printed stack trace.
            ex.printStackTrace();
        }
    }

    /**
     * Reads a drawable from the assets "vmax/" folder. It returns null when opening or reading the
     * stream throws IOException.
     */
    public static Drawable getDrawableFromAssetFolder(String name, Activity ctx) {
        Drawable d = null;
        try {
            InputStream is = ctx.getAssets().open("vmax/" + name);
            d = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }
    
    /**
     * Inline layout: a transparent RelativeLayout stacking the ad player, then the video container,
     * then the countdown, skip, skip-delay, minimise and fullscreen overlays, each drawn over the
     * ones added before and placed by its rules. All overlays but the countdown start GONE.
     */
    public static RelativeLayout createVmaxVastInlineLayout( Activity activity ) {
    	 Log.e("ES", "createVmaxVastInlineLayout");
         // These are pixel sizes for 30 dp, 40 dp and 5 dp; at density 3 they are 90, 120 and 15
         // px.
         int buttonSizeSmall = getDIP(30, activity);
         int buttonSize = getDIP(40, activity);
         int pSizeSmall = getDIP(5, activity);
         RelativeLayout result = new RelativeLayout( activity );
         result.setBackgroundColor(Color.TRANSPARENT);
         // Unlike the billboard root, this root carries FrameLayout params that fill the parent in
         // both directions.
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
         result.setLayoutParams(params);
        
         // The ad player is added first, so it is the bottom layer, and every later view is drawn
         // over it.
         VmaxAdPlayer vmaxAdPlayer = new VmaxAdPlayer( activity );
         RelativeLayout.LayoutParams vmaxAdPlayer_params = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
         vmaxAdPlayer_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
         vmaxAdPlayer.setLayoutParams( vmaxAdPlayer_params );
         vmaxAdPlayer.setId(View.generateViewId());
         ids.put("vmaxAdPlayer", vmaxAdPlayer.getId());

         result.addView( vmaxAdPlayer );

         // Here the video container is a FrameLayout that fills the root, and its only child is
         // the loading bar.
         FrameLayout fl_video_container = new FrameLayout(activity);
          RelativeLayout.LayoutParams fl_video_container_params = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
         fl_video_container_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
         fl_video_container.setLayoutParams( fl_video_container_params );
         fl_video_container.setId(View.generateViewId());
         ids.put("fl_video_container", fl_video_container.getId());
         result.addView( fl_video_container );

         // The loading indicator here is a horizontal bar rather than the billboard's spinner, and
         // it starts hidden.
         ProgressBar pb_video_loading = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
         pb_video_loading.setVisibility(FrameLayout.GONE);
          FrameLayout.LayoutParams pb_video_loading_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          pb_video_loading_params.gravity = Gravity.CENTER;

          pb_video_loading.setLayoutParams(  pb_video_loading_params );
          pb_video_loading.setId(View.generateViewId());
          ids.put("pb_video_loading", pb_video_loading.getId());
          fl_video_container.addView( pb_video_loading);

          // The countdown group is centred in the root and, unlike the other overlays, is left
          // visible.
          FrameLayout progressLayout = new FrameLayout(activity);
          RelativeLayout.LayoutParams progressLayout_params= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          // The anchor id is read from the shared map when this method runs. It is the video id
          // the billboard layout stored if that layout was built earlier, and -1 if it was not.
          progressLayout_params.addRule(RelativeLayout.BELOW, getIdentifier("vv_vast_video"));
          progressLayout_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
          progressLayout.setLayoutParams(  progressLayout_params );
          progressLayout.setId(View.generateViewId());
          ids.put("progressLayout", progressLayout.getId());

          // The count is white text at the default size, showing " 0" until it is updated.
          TextView progressCount = new TextView(activity);
          FrameLayout.LayoutParams progressCount_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          progressCount_params.gravity = Gravity.CENTER;
          progressCount.setLayoutParams( progressCount_params );
          progressCount.setTextColor( Color.WHITE );
          progressCount.setText(" 0");
          progressCount.setId(View.generateViewId());
          progressLayout.addView( progressCount );
    
          result.addView(progressLayout);

           // The skip group sits bottom-right and starts hidden. Its 30 dp bottom margin lifts it
           // above the row used by the minimise and fullscreen buttons.
           FrameLayout skipLayout = new FrameLayout(activity);
          RelativeLayout.LayoutParams skipLayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          skipLayout_params.addRule(RelativeLayout.BELOW, getIdentifier("vv_vast_video"));
          skipLayout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
          skipLayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
          skipLayout_params.setMargins(0 ,0,0, buttonSizeSmall);
          skipLayout.setLayoutParams( skipLayout_params );
          skipLayout.setVisibility( FrameLayout.GONE );
          skipLayout.setId(View.generateViewId());
          ids.put("skipLayout", skipLayout.getId());

          // A 40 dp background square sits under the skip icon, which is drawn at its own size and
          // centred on the square.
          ImageView iv_close_button_bg1 = new ImageView(activity);
          setImageViewBitmap( activity, iv_close_button_bg1, "vmax_inline_bg.png");
          FrameLayout.LayoutParams iv_close_button_bg1_params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
          iv_close_button_bg1_params.gravity = Gravity.CENTER;
          iv_close_button_bg1.setLayoutParams(iv_close_button_bg1_params);
          iv_close_button_bg1.setId(View.generateViewId());
          ids.put("iv_close_button_bg1", iv_close_button_bg1.getId());
          skipLayout.addView( iv_close_button_bg1);

          // In this layout the ids key "iv_close_button" refers to the image showing
          // vmax_inline_skip.png, and it replaces any id the billboard stored under that name.
          ImageView iv_close_button = new ImageView(activity);
          setImageViewBitmap( activity, iv_close_button, "vmax_inline_skip.png");
          FrameLayout.LayoutParams iv_close_button_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          iv_close_button_params.gravity = Gravity.CENTER;
          iv_close_button.setLayoutParams(iv_close_button_params);
          iv_close_button.setId(View.generateViewId());
          ids.put("iv_close_button", iv_close_button.getId());
          skipLayout.addView( iv_close_button);

          result.addView(skipLayout);

          // The skip-delay group uses the same corner and margin as the skip group, so the two
          // occupy the same spot. It stacks a 40 dp background, a 30 dp image, a 30 dp ring and
          // the skip text.
          FrameLayout skipdelayLayout = new FrameLayout(activity);
          RelativeLayout.LayoutParams skipdelayLayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          skipdelayLayout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
          skipdelayLayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
          skipdelayLayout_params.setMargins(0 ,0,0, buttonSizeSmall);
          skipdelayLayout.setLayoutParams( skipdelayLayout_params );
          skipdelayLayout.setVisibility( FrameLayout.GONE );
          skipdelayLayout.setId(View.generateViewId());
          ids.put("skipdelayLayout", skipdelayLayout.getId());

          ImageView iv_close_button_bg = new ImageView(activity);
          setImageViewBitmap( activity, iv_close_button_bg, "vmax_inline_bg.png");
          FrameLayout.LayoutParams iv_close_button_bg_params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
          iv_close_button_bg_params.gravity = Gravity.CENTER;
          iv_close_button_bg.setLayoutParams(iv_close_button_bg_params);
          iv_close_button_bg.setId(View.generateViewId());
          ids.put("iv_close_button_bg", iv_close_button_bg.getId());
          skipdelayLayout.addView( iv_close_button_bg);

          ImageView vmax_skipbg = new ImageView(activity);
           setImageViewBitmap( activity, vmax_skipbg, "vmax_skipbg.png");
           FrameLayout.LayoutParams vmax_skipbg_params = new FrameLayout.LayoutParams(buttonSizeSmall, buttonSizeSmall);
          vmax_skipbg_params.gravity = Gravity.CENTER;
          vmax_skipbg.setLayoutParams( vmax_skipbg_params );
          vmax_skipbg.setId(View.generateViewId());
          skipdelayLayout.addView( vmax_skipbg );

           ProgressBar mediacontroller_progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
          FrameLayout.LayoutParams mediacontroller_progress_params = new FrameLayout.LayoutParams( buttonSizeSmall, buttonSizeSmall);
          mediacontroller_progress_params.gravity = Gravity.CENTER;

          mediacontroller_progress.setLayoutParams( mediacontroller_progress_params );
          // With a maximum of 100, progress is in percent: a quarter of the way is 25, compared
          // with 250 in the billboard ring.
          mediacontroller_progress.setMax(100);
          mediacontroller_progress.setIndeterminate(false);
          mediacontroller_progress.setId(View.generateViewId());
          mediacontroller_progress.setProgressDrawable(getDrawableFromAssetFolder("vmax_video_progress_drawable.xml", activity));
          ids.put("mediacontroller_progress", mediacontroller_progress.getId());

          skipdelayLayout.addView( mediacontroller_progress);

          // The skip text is white and starts empty, at the default size.
          TextView tv_skip_text = new TextView(activity);
          FrameLayout.LayoutParams tv_skip_text_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          tv_skip_text_params.gravity = Gravity.CENTER;
          tv_skip_text.setLayoutParams( tv_skip_text_params );
          tv_skip_text.setTextColor( Color.WHITE );
          tv_skip_text.setId(View.generateViewId());
          ids.put("tv_skip_text", tv_skip_text.getId());

          skipdelayLayout.addView( tv_skip_text );

          result.addView(skipdelayLayout);

          // The minimise group sits bottom-right, but its 40 dp right margin moves it left of the
          // corner that the fullscreen button takes. It starts hidden.
          FrameLayout smallscreenLayout = new FrameLayout(activity);
          RelativeLayout.LayoutParams smallscreenLayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          smallscreenLayout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
          smallscreenLayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
          smallscreenLayout_params.setMargins(0 ,0, buttonSize, 0);
          smallscreenLayout.setLayoutParams( smallscreenLayout_params );
          smallscreenLayout.setVisibility( FrameLayout.GONE );
          smallscreenLayout.setId(View.generateViewId());
          ids.put("smallscreenLayout", smallscreenLayout.getId());


          ImageView iv_vmax_smallscreen = new ImageView(activity);
           setImageViewBitmap( activity, iv_vmax_smallscreen, "vmax_minimize_icon.png");
           // The icon box is 30 dp with 5 dp padding on every side, which leaves 20 dp for the
           // image; at density 2 that is a 60 px box holding a 40 px image.
           FrameLayout.LayoutParams iv_vmax_smallscreen_params = new FrameLayout.LayoutParams(buttonSizeSmall, buttonSizeSmall);
          iv_vmax_smallscreen_params.gravity = Gravity.CENTER;
          iv_vmax_smallscreen.setPadding(pSizeSmall, pSizeSmall, pSizeSmall, pSizeSmall);
          iv_vmax_smallscreen.setLayoutParams( iv_vmax_smallscreen_params );
          iv_vmax_smallscreen.setId(View.generateViewId());
          ids.put("iv_vmax_smallscreen", iv_vmax_smallscreen.getId());
          smallscreenLayout.addView( iv_vmax_smallscreen);

          result.addView(smallscreenLayout);

          // The fullscreen group sits flush in the bottom-right corner with no margin and starts
          // hidden. Its icon is sized and padded the same way as the minimise icon.
          FrameLayout fullscreenLayout = new FrameLayout(activity);
          RelativeLayout.LayoutParams fullscreenLayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          fullscreenLayout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
          fullscreenLayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
          fullscreenLayout.setLayoutParams( fullscreenLayout_params );
          fullscreenLayout.setVisibility( FrameLayout.GONE );
          fullscreenLayout.setId(View.generateViewId());
          ids.put("fullscreenLayout", fullscreenLayout.getId());

          ImageView iv_vmax_fullscreen = new ImageView(activity);
           setImageViewBitmap( activity, iv_vmax_fullscreen, "vmax_fullscreen_icon.png");
           FrameLayout.LayoutParams iv_vmax_fullscreen_params = new FrameLayout.LayoutParams(buttonSizeSmall, buttonSizeSmall);
          iv_vmax_fullscreen_params.gravity = Gravity.CENTER;
          iv_vmax_fullscreen.setPadding(pSizeSmall, pSizeSmall, pSizeSmall, pSizeSmall);
          iv_vmax_fullscreen.setLayoutParams( iv_vmax_fullscreen_params );
          iv_vmax_fullscreen.setId(View.generateViewId());
          ids.put("iv_vmax_fullscreen", iv_vmax_fullscreen.getId());

          fullscreenLayout.addView( iv_vmax_fullscreen);

          result.addView(fullscreenLayout);
          // As with the billboard, the root is returned detached, and the ids it stored stay in
          // the map until another build overwrites them.
          return result;
    }
}
