/*
 * Hosts a WebView with JavaScript enabled and a PageWebViewClient, and loads a fixed external page
 * only when the CATEGORY extra is 1, leaving the view blank otherwise. The Back key steps back
 * through the WebView's history before falling through to the default handling.
 */
package com.jaldalix.kolkata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        // A missing extra defaults to 0, so nothing is loaded.
        int category = in.getIntExtra("CATEGORY", 0);

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        webView = (WebView) findViewById(R.id.webview1);
        webView.getSettings().setJavaScriptEnabled(true);
        PageWebViewClient pageWebViewClient = new PageWebViewClient();
        webView.setWebViewClient(pageWebViewClient);
        if (category == 1) {
            webView.loadUrl("http://www.facebook.com/pages/ExamplePage/000000000000000");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
