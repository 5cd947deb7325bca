package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the platform's web renderer under Robolectric: markup given to a WebView counts as
 * loaded on the next turn of the main looper, as a page would once rendered (onPageFinished).
 * Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class RenderingWebView extends ShadowWebView {
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        finishLoading(baseUrl == null ? "about:blank" : baseUrl);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        finishLoading("about:blank");
    }

    private void finishLoading(final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageFinished(view, url);
                }
            }
        });
    }
}
