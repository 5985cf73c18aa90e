package com.lorlania.meifeng.activity;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.MyBaseActivity;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebViewActivity extends MyBaseActivity {

    @Override
    public void initUI() {
        setMyTitle(getIntent().getStringExtra("title"));
        WebView webView = viewId(R.id.wv_web_view);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void regUIEvent() {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    public void updateUI(Message msg) {
    }
}
