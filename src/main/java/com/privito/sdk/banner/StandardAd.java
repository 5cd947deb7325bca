/*
 * Banner variant of BaseAd: it creates adapters that draw into the given container. Once one has
 * loaded, it sizes the container's children to the requested size and shows the banner at once,
 * without waiting for showAd.
 */
package com.privito.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.adapter.AdapterFactory;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;

/**
 * A banner: it shows itself in its container, at its size, once loaded.
 */
public class StandardAd extends BaseAd {

    @NonNull
    private final ViewGroup container;
    @NonNull
    private final BannerSize size;

    public StandardAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull String adUnitId,
                      @NonNull BannerSize size, @NonNull AdEventCallback callback) {
        super(activity, adUnitId, BannerType.STANDARD, callback);
        this.container = container;
        this.size = size;
    }

    @NonNull
    @Override
    MediationAdapter createAdapter(@NonNull MediationCommand command, @NonNull BannerConfig config)
            throws InvalidConfigurationException {
        return AdapterFactory.createStandardAdapter(activity, container, command.getType(), command, config, this);
    }

    @Override
    void onAdapterLoaded(@NonNull MediationAdapter adapter) {
        // Every child of the container gets the size, not only the one the adapter added.
        for (int i = 0; i < container.getChildCount(); i++) {
            View banner = container.getChildAt(i);
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            params.width = dp(size.widthDp);
            params.height = dp(size.heightDp);
            banner.setLayoutParams(params);
        }
        adapter.showAd();
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 320 dp at density 2.0 gives 640, and 50 dp at
        // density 0.75 gives 37.5, cut to 37.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
