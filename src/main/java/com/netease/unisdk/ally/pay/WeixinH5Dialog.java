/*
 * Shows a payment web page inside a dialog and hands Weixin links off to the system. The
 * constructor keeps the URL, and initContentView, an override from BaseDialog, builds a
 * JavaScript-enabled WebView, loads that URL and wraps it in a transparent layout that fills the
 * dialog. Ordinary page navigation stays inside the WebView. Any link starting with weixin: is
 * opened as an external activity, and the moment is stored in AllyPayStaticVars.leavePayActTime.
 */
package com.netease.unisdk.ally.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.netease.unisdk.ally.pay.biz.AllyPayStaticVars;
import com.netease.unisdk.ally.pay.ui.BaseDialog;
import com.netease.unisdk.ally.pay.utils.L;

public class WeixinH5Dialog extends BaseDialog {
    private static final String TAG = "WeixinH5Dialog";
    private String mUrl;
    private WebView mWebView;

    public WeixinH5Dialog(Activity activity, String url) {
        super(activity);
        mUrl = url;
    }

    @Override
    protected View initContentView() {
        // mWebView must exist before the layout below adds it.
        initWebView();
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(mWebView, params);
        return layout;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = new WebView(mActivity);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.d(TAG, "shouldOverrideUrlLoading :" + url);
                // Returning false lets the WebView load http and other non-weixin URLs itself.
                if (!url.startsWith("weixin:"))
                    return false;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    L.e(TAG, e.getMessage());
                }
                // The time is recorded even when no activity handled the link, because the catch
                // above only logs.
                AllyPayStaticVars.leavePayActTime = System.currentTimeMillis();
                return true;
            }
        });
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected int getDialogWidth() {
        return 1;
    }

    @Override
    protected int getDialogHeight() {
        return 1;
    }
}
