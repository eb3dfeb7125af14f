/*
 * Sits between a WebView and its real client, so every callback also reaches an optional delegate
 * and the URLs seen while loading, failing or intercepting reach an optional UrlListener. Where a
 * callback reports a URL, the listener is told before the base class and the delegate run. release
 * nulls both, after which the wrapper behaves as a plain WebViewClient. Render process loss is
 * routed through the listener, which also triggers detaching the clients from the WebView.
 */
package p.haeg.ads;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards every WebViewClient callback to an optional delegate, and reports the URLs it sees to
 * an optional listener. The base class runs first, except for client certificate and HTTP
 * authentication requests, where it runs only when no delegate is set. Where a value is returned, the
 * delegate's answer replaces the base result whenever a delegate is set.
 */
public class WebViewClientWrapper extends WebViewClient {

    /**
     * Read on every callback, so nulling it stops forwarding without replacing this client on the
     * WebView.
     */
    public WebViewClient delegate;
    /**
     * Stays null with the single-argument constructor, so no URLs are reported.
     */
    public UrlListener urlListener;

    public WebViewClientWrapper(WebViewClient delegate, UrlListener urlListener) {
        this.delegate = delegate;
        this.urlListener = urlListener;
    }

    public WebViewClientWrapper(WebViewClient delegate) {
        this.delegate = delegate;
    }

    /**
     * Afterwards only the base class handles callbacks.
     */
    public void release() {
        delegate = null;
        urlListener = null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
        // The URL passed here is not reported to the listener.
        super.doUpdateVisitedHistory(webView, s, b);
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(webView, s, b);
        }
    }

    @Override
    public void onFormResubmission(WebView webView, Message message, Message message1) {
        super.onFormResubmission(webView, message, message1);
        if (delegate != null) {
            delegate.onFormResubmission(webView, message, message1);
        }
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
        // The listener sees the URL before the base class or delegate handle it.
        if (urlListener != null) {
            urlListener.onUrl(s);
        }
        super.onLoadResource(webView, s);
        if (delegate != null) {
            delegate.onLoadResource(webView, s);
        }
    }

    @Override
    public void onPageCommitVisible(WebView webView, String s) {
        if (urlListener != null) {
            urlListener.onUrl(s);
        }
        super.onPageCommitVisible(webView, s);
        if (delegate != null) {
            delegate.onPageCommitVisible(webView, s);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        if (urlListener != null) {
            urlListener.onUrl(s);
        }
        super.onPageFinished(webView, s);
        if (delegate != null) {
            delegate.onPageFinished(webView, s);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        if (urlListener != null) {
            urlListener.onUrl(s);
        }
        super.onPageStarted(webView, s, bitmap);
        if (delegate != null) {
            delegate.onPageStarted(webView, s, bitmap);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        if (clientCertRequest != null && urlListener != null) {
            // Only the request's host is reported here, not a full URL.
            urlListener.onUrl(clientCertRequest.getHost());
        }
        // Either the delegate or the base class answers, never both.
        if (delegate != null) {
            delegate.onReceivedClientCertRequest(webView, clientCertRequest);
        } else {
            super.onReceivedClientCertRequest(webView, clientCertRequest);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        // This deprecated overload reports no URL.
        super.onReceivedError(webView, i, s, s1);
        if (delegate != null) {
            delegate.onReceivedError(webView, i, s, s1);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if (webResourceRequest != null && urlListener != null) {
            // The Uri from getUrl is passed as it is, while the String callbacks pass text.
            urlListener.onUrl(webResourceRequest.getUrl());
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        if (delegate != null) {
            delegate.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
        // The same either-or rule as for client certificates, and no listener call.
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        } else {
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        if (webResourceRequest != null && urlListener != null) {
            urlListener.onUrl(webResourceRequest.getUrl());
        }
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        if (delegate != null) {
            delegate.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
        super.onReceivedLoginRequest(webView, s, s1, s2);
        if (delegate != null) {
            delegate.onReceivedLoginRequest(webView, s, s1, s2);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The delegate receives the same handler after the base class has run.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        if (delegate != null) {
            delegate.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        // With a listener, the delegate is asked when the listener runs the callable; its answer
        // goes to the listener and, once given, back to the WebView.
        boolean result = super.onRenderProcessGone(webView, detail);
        // A one-element array lets the lambda write the delegate's answer back; if the listener
        // runs the callable later, this method has already returned the base result.
        boolean[] handled = {result};
        if (urlListener != null) {
            urlListener.onRenderProcessGone(new SafeCallable(() -> {

                // Without a delegate, the callable returns the base result.
                boolean wrapperRender = result;
                if (delegate != null) {
                    wrapperRender = delegate.onRenderProcessGone(webView, detail);
                }

                boolean finalRes = wrapperRender;
                handled[0] = finalRes;

                // Detach the clients from the dead WebView shortly afterwards.
                CommonUtils.runDelayed(() -> {
                    if (urlListener != null) {
                        // The listener is read again inside the delayed task, so a release in
                        // between skips onDestroyed.
                        urlListener.onDestroyed();
                    }

                    if (webView != null) {
                        webView.setWebViewClient(null);
                        webView.setWebChromeClient(null);
                    }

                }, 10L);

                return finalRes;
            }));
        } else if (delegate != null) {
            // Without a listener, the delegate's answer is returned at once; with neither, the
            // base result is returned.
            handled[0] = delegate.onRenderProcessGone(webView, detail);
        }
        return handled[0];
    }

    @Override
    public void onSafeBrowsingHit(WebView webView, WebResourceRequest webResourceRequest, int i, SafeBrowsingResponse safeBrowsingResponse) {
        super.onSafeBrowsingHit(webView, webResourceRequest, i, safeBrowsingResponse);
        if (delegate != null) {
            delegate.onSafeBrowsingHit(webView, webResourceRequest, i, safeBrowsingResponse);
        }
    }

    @Override
    public void onScaleChanged(WebView webView, float v, float v1) {
        super.onScaleChanged(webView, v, v1);
        if (delegate != null) {
            delegate.onScaleChanged(webView, v, v1);
        }
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message message, Message message1) {
        super.onTooManyRedirects(webView, message, message1);
        if (delegate != null) {
            delegate.onTooManyRedirects(webView, message, message1);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        super.onUnhandledKeyEvent(webView, keyEvent);
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(webView, keyEvent);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        if (webResourceRequest != null && urlListener != null) {
            // Intercepted requests report their URL even when neither the base class nor the
            // delegate handles them.
            urlListener.onUrl(webResourceRequest.getUrl());
        }
        WebResourceResponse result = super.shouldInterceptRequest(webView, webResourceRequest);
        if (delegate != null) {
            // The delegate's answer, null included, replaces the base result.
            return delegate.shouldInterceptRequest(webView, webResourceRequest);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        if (urlListener != null) {
            urlListener.onUrl(s);
        }
        WebResourceResponse result = super.shouldInterceptRequest(webView, s);
        if (delegate != null) {
            // The same rule as above: a delegate's answer replaces the base result.
            return delegate.shouldInterceptRequest(webView, s);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        boolean result = super.shouldOverrideKeyEvent(webView, keyEvent);
        if (delegate != null) {
            // No URL here; the delegate's answer wins when a delegate is set.
            return delegate.shouldOverrideKeyEvent(webView, keyEvent);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        if (urlListener != null) {
            urlListener.onUrl(s);
        }
        boolean result = super.shouldOverrideUrlLoading(webView, s);
        if (delegate != null) {
            // The URL is reported first, then the delegate's choice decides whether the WebView
            // loads it.
            return delegate.shouldOverrideUrlLoading(webView, s);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (webResourceRequest != null && urlListener != null) {
            urlListener.onUrl(webResourceRequest.getUrl());
        }
        boolean result = super.shouldOverrideUrlLoading(webView, webResourceRequest);
        if (delegate != null) {
            return delegate.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
        return result;
    }

    /**
     * Returns null after release.
     */
    public WebViewClient getDelegate() {
        return delegate;
    }
}
