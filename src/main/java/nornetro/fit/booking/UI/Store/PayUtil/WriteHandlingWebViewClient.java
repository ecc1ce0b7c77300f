package nornetro.fit.booking.UI.Store.PayUtil;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands every request of the WebView to shouldInterceptRequest(WebView,
 * WriteHandlingWebResourceRequest), which subclasses override. Returning null loads normally.
 */
public class WriteHandlingWebViewClient extends WebViewClient {

    // The WebView itself is not needed here; PayActivity constructs the client with it.
    public WriteHandlingWebViewClient(WebView webView) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, new WriteHandlingWebResourceRequest(request));
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WriteHandlingWebResourceRequest request) {
        return null;
    }
}
