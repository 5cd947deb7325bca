/*
 * Image button with a replay icon that starts GONE and forwards clicks to a ReplayListener. Its
 * owner controls its visibility; setListener with null removes click handling, and each non-null
 * call installs a new wrapper.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.privito.sdk.vast.R;

public class ReplayButton extends ImageButton {

    interface ReplayListener {
        void onReplayClicked();
    }

    private static class ReplayClickListener implements OnClickListener {
        @NonNull
        private final ReplayListener listener;

        private ReplayClickListener(@NonNull final ReplayListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull final View v) {
            listener.onReplayClicked();
        }
    }

    public ReplayButton(@NonNull final Context context) {
        super(context);
        // Hidden until its owner makes it visible.
        setVisibility(View.GONE);
        setImageDrawable(context.getResources().getDrawable(R.drawable.amp_vast_ic_replay_24dp));
        setScaleType(ScaleType.CENTER_CROP);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(0);
        setId(R.id.amp_vast_replay);
    }

    public void setListener(@Nullable ReplayListener listener) {
        setOnClickListener(listener != null ? new ReplayClickListener(listener) : null);
    }

}
