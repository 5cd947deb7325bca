/*
 * Runs one ad unit. loadAd starts a MediationAdRequest on a Loader, onLoadCompleted keeps the
 * response, and loadNextCommand tries its commands in order through the subclass's createAdapter.
 * The adapter answers through the Listener methods: a failure moves on to the next command, a load
 * marks the ad ready, and show, click, close and completion reach the app's callback. The loading
 * and ready flags gate these calls, and the activity's resume, pause and destroy must be
 * forwarded.
 */
package com.privito.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.MediationAdRequest;
import com.privito.sdk.network.ServerResponseException;
import com.privito.sdk.network.response.AdResponse;
import com.privito.sdk.network.response.ParseException;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.util.List;

/**
 * An ad unit: it asks the ad server for the unit, turns the answer's commands into adapters and
 * loads them in order until one loads, then shows that one. The adapter's events reach the app's
 * callback.
 */
abstract class BaseAd implements MediationAdapter.Listener, Loader.Callback {

    @NonNull
    protected final Activity activity;
    @NonNull
    private final String adUnitId;
    @NonNull
    private final BannerType type;
    @NonNull
    private final AdEventCallback callback;
    /**
     * Bound to the main looper, so the timeout runs on the main thread whatever thread posts it.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private Loader loader;
    @Nullable
    private AdResponse response;
    private int nextCommand;
    @Nullable
    protected MediationAdapter adapter;
    /**
     * The adapter whose ad was shown and has not closed yet: a new load leaves it to its close.
     */
    @Nullable
    private MediationAdapter showing;
    private boolean loading;
    private boolean ready;

    /**
     * Interrupts whichever adapter is current when it fires, with TIMEOUT status; onStartLoad
     * schedules it, and dropAdapter, onBannerLoaded and onActivityDestroyed cancel it.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.interruptLoadAd(AdapterStatus.TIMEOUT);
            }
        }
    };

    BaseAd(@NonNull Activity activity, @NonNull String adUnitId, @NonNull BannerType type,
           @NonNull AdEventCallback callback) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.type = type;
        this.callback = callback;
    }

    /**
     * The adapter of a command, for this kind of ad.
     */
    @NonNull
    abstract MediationAdapter createAdapter(@NonNull MediationCommand command, @NonNull BannerConfig config)
            throws InvalidConfigurationException;

    /**
     * Called once the adapter has loaded and the app has heard of it.
     */
    void onAdapterLoaded(@NonNull MediationAdapter adapter) {
    }

    /**
     * Does nothing while a load runs; otherwise drops the current ad (a shown one is released when
     * it closes) and loads anew.
     */
    public void loadAd() {
        // A call during a load is ignored rather than starting a second request; loading clears in
        // fail, onLoadCanceled, onBannerLoaded and onActivityDestroyed.
        if (loading) {
            return;
        }
        loading = true;
        ready = false;
        dropAdapter();
        // One Loader per ad, made on the first load and reused until onActivityDestroyed releases
        // it.
        if (loader == null) {
            loader = new Loader("Privito_Loader_" + adUnitId);
        }
        loader.startLoading(new MediationAdRequest(adUnitId, type, "", "", "").setContext(activity), this);
    }

    /**
     * True from loaded until shown.
     */
    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (ready && adapter != null) {
            // Remembered so that a later loadAd or loadNextCommand does not invalidate an ad still
            // on screen; onBannerClose releases it.
            showing = adapter;
            adapter.showAd();
        }
    }

    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    public void onActivityDestroyed() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
        handler.removeCallbacks(timeout);
        // The shown adapter is destroyed on its own only when it is not also the current one, so
        // no adapter gets onActivityDestroyed twice.
        if (showing != null && showing != adapter) {
            showing.onActivityDestroyed();
        }
        showing = null;
        if (adapter != null) {
            adapter.onActivityDestroyed();
            adapter = null;
        }
        loading = false;
        ready = false;
    }

    private void dropAdapter() {
        handler.removeCallbacks(timeout);
        if (adapter != null && adapter != showing) {
            adapter.invalidateAd();
        }
        adapter = null;
    }

    /**
     * Example: with commands A, B, C where A's configuration is invalid, A is logged and skipped
     * and B loads. If B fails, onFailedToLoad returns here and C loads. If C fails too, the index
     * reaches 3, the size, and the app gets NO_FILL. A null response or an empty list gives
     * NO_FILL at once.
     */
    private void loadNextCommand() {
        dropAdapter();
        List<MediationCommand> commands = response == null ? null : response.getCommands();
        while (commands != null && nextCommand < commands.size()) {
            MediationCommand command = commands.get(nextCommand++);
            try {
                adapter = createAdapter(command, response.getBannerConfig());
            } catch (InvalidConfigurationException e) {
                PrivitoLogger.warn(e.getMessage());
                continue;
            }
            adapter.loadAd();
            return;
        }
        fail(ResponseStatus.NO_FILL);
    }

    private void fail(@NonNull ResponseStatus status) {
        // Clears loading so that the app can call loadAd again; ready stays false.
        loading = false;
        callback.onAdFailed(status);
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        response = ((MediationAdRequest) loadable).getResponse();
        nextCommand = 0;
        loadNextCommand();
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        loading = false;
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
        PrivitoLogger.error(e.getMessage());
        // An error answer from the server or an unreadable one counts as SERVER_ERROR; any other
        // IOException counts as NETWORK_ERROR.
        boolean refused = e instanceof ServerResponseException || e instanceof ParseException;
        fail(refused ? ResponseStatus.SERVER_ERROR : ResponseStatus.NETWORK_ERROR);
    }

    @Override
    public void onStartLoad(@NonNull MediationCommand command, @NonNull NetworkTimeout networkTimeout) {
        // Removing first keeps a single pending timeout, restarted for each adapter load with that
        // adapter's own limit.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, networkTimeout.millis);
    }

    @Override
    public void onFailedToLoad(@NonNull MediationCommand command, @NonNull AdapterStatus status) {
        // Failures that arrive after the load has ended, by success, fail or destroy, are ignored.
        if (loading) {
            loadNextCommand();
        }
    }

    @Override
    public void onBannerLoaded(@NonNull MediationCommand command) {
        handler.removeCallbacks(timeout);
        // A load reported when no load is running, or after the adapter was dropped, neither marks
        // the ad ready nor reaches the app.
        if (loading && adapter != null) {
            loading = false;
            ready = true;
            callback.onAdLoaded();
            // Called last, so the app has heard of the load before a subclass acts on it;
            // StandardAd shows the banner here.
            onAdapterLoaded(adapter);
        }
    }

    @Override
    public void onBannerShow(@NonNull MediationCommand command, @NonNull List<String> impressionUrls) {
        ready = false;
        callback.onAdOpened();
    }

    @Override
    public void onBannerClicked(@NonNull MediationCommand command, @NonNull List<String> clickUrls,
                                @NonNull List<String> impressionUrls) {
        callback.onAdClicked();
    }

    @Override
    public void onBannerClose(@NonNull MediationCommand command) {
        if (showing != null) {
            showing.invalidateAd();
            showing = null;
        }
        callback.onAdClosed();
    }

    @Override
    public void onVideoComplete(@NonNull MediationCommand command) {
        callback.onAdCompleted();
    }
}
