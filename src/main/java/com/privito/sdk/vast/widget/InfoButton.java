/*
 * Image button that stays hidden until it gets a non-empty URL, then reports that URL to an
 * InfoListener on click. setInfoUrl and setListener may be called in either order, because each
 * one rebuilds the click handler from the current URL and listener.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.privito.sdk.vast.R;

public class InfoButton extends ImageButton {

    interface InfoListener {
        void onInfoClicked(@NonNull String url);
    }

    private static class InfoClickListener implements OnClickListener {

        @NonNull
        private final String url;

        @NonNull
        private final InfoListener listener;

        private InfoClickListener(@NonNull final String url, @NonNull final InfoListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onInfoClicked(url);
        }

    }

    @Nullable
    private String infoUrl;

    @Nullable
    private InfoListener listener;

    public InfoButton(@NonNull final Context context) {
        super(context);
        setImageDrawable(context.getResources().getDrawable(R.drawable.amp_vast_ic_error_outline_24dp));
        setScaleType(ScaleType.CENTER_CROP);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(0);
        // Hidden by default; only setInfoUrl with a non-empty URL makes it visible.
        setVisibility(GONE);
        setId(R.id.amp_vast_info);
    }

    public void setInfoUrl(@Nullable final String infoUrl) {
        this.infoUrl = infoUrl;
        // A null or empty URL leaves the visibility unchanged rather than hiding the button.
        if (!TextUtils.isEmpty(infoUrl)) {
            setVisibility(VISIBLE);
        }
        // Re-applies the stored listener, because InfoClickListener captures the URL when it is
        // created.
        setListener(listener);
    }

    public void setListener(@Nullable InfoListener listener) {
        this.listener = listener;
        // Clicks are wired only when both a non-empty URL and a listener are present.
        if (TextUtils.isEmpty(infoUrl) || listener == null) {
            setOnClickListener(null);
        } else {
            setOnClickListener(new InfoClickListener(infoUrl, listener));
        }
    }

}
