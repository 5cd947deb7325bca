/*
 * Lays out a header row (icon, then title), the text and a full-width image, one under the other,
 * and fills them from a native ad through renderAdData. An ad choices view joins the header, and a
 * media layout replaces the image.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privito.sdk.mediation.NativeAdData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The view that a native ad is rendered into: icon and title, text, and the image or the media
 * layout (the video), one under the other.
 */
public class NativeAdView extends LinearLayout {

    @NonNull
    final ImageView iconView;
    @NonNull
    final TextView titleView;
    @NonNull
    final TextView textView;
    @NonNull
    final ImageView imageView;
    @NonNull
    private final LinearLayout header;
    @Nullable
    private View adChoicesView;

    public NativeAdView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        // A LinearLayout is horizontal unless set otherwise, so the icon and the title sit side by
        // side.
        header = new LinearLayout(context);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        header.addView(iconView);
        header.addView(titleView);
        addView(header);
        textView = new TextView(context);
        addView(textView);
        imageView = new ImageView(context);
        // Adjusting bounds lets the image keep its drawable's aspect ratio in the full-width,
        // wrap-content slot.
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the ad data; a media layout, when given, takes the image's place, and an ad choices
     * view goes at the end of the header.
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData, @Nullable View adChoicesView,
                             @Nullable ViewGroup mediaLayout) {
        titleView.setText(adData.title);
        textView.setText(adData.text);
        // A missing icon or image clears the view instead of leaving the previous ad's drawable in
        // place.
        iconView.setImageDrawable(adData.icon == null ? null : adData.icon.drawable);
        imageView.setImageDrawable(adData.image == null ? null : adData.image.drawable);
        // The previous ad choices view is removed first, so repeated renders do not stack them in
        // the header.
        if (this.adChoicesView != null) {
            header.removeView(this.adChoicesView);
        }
        this.adChoicesView = adChoicesView;
        if (adChoicesView != null) {
            header.addView(adChoicesView);
        }
        // GONE, not INVISIBLE, so the hidden image takes no space above the media layout.
        imageView.setVisibility(mediaLayout == null ? VISIBLE : GONE);
        if (mediaLayout != null) {
            addView(mediaLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The views whose clicks open the ad.
     */
    @NonNull
    public Collection<View> getClickableViews() {
        // A new list on each call; the ad choices view and the media layout are not among these
        // views.
        List<View> views = new ArrayList<>();
        views.add(iconView);
        views.add(titleView);
        views.add(textView);
        views.add(imageView);
        return views;
    }
}
