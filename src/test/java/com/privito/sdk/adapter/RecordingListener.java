/*
 * Implements MediationAdapter.Listener by appending a fixed word for each callback to events, with
 * the status added after "failed ", e.g. a TIMEOUT failure becomes "failed TIMEOUT". Tests compare
 * events.toString() with strings such as "[start, loaded, show]", so changing a word here changes
 * those expectations. The command, timeout and URL arguments are ignored.
 */
package com.privito.sdk.adapter;

import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;

import java.util.ArrayList;
import java.util.List;

/** Records the adapter's callbacks by name, in order. */
class RecordingListener implements MediationAdapter.Listener {
    final List<String> events = new ArrayList<>();

    public void onStartLoad(MediationCommand command, NetworkTimeout timeout) { events.add("start"); }
    public void onFailedToLoad(MediationCommand command, AdapterStatus status) { events.add("failed " + status); }
    public void onBannerLoaded(MediationCommand command) { events.add("loaded"); }
    public void onBannerShow(MediationCommand command, List<String> impressionUrls) { events.add("show"); }
    public void onBannerClicked(MediationCommand command, List<String> clickUrls, List<String> impressionUrls) { events.add("click"); }
    public void onBannerClose(MediationCommand command) { events.add("close"); }
    public void onVideoComplete(MediationCommand command) { events.add("complete"); }
}
