/*
 * Wraps a WebView request so that WriteHandlingWebViewClient's own shouldInterceptRequest overload
 * can receive it, exposing only the URL.
 */
package nornetro.fit.booking.UI.Store.PayUtil;

import android.net.Uri;
import android.webkit.WebResourceRequest;

/**
 * The request WriteHandlingWebViewClient passes on.
 */
public class WriteHandlingWebResourceRequest {
    private final WebResourceRequest request;

    public WriteHandlingWebResourceRequest(WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request.getUrl();
    }
}
