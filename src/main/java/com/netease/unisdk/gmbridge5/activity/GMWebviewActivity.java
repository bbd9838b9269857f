/*
 * Builds a close button above a web view that loads the GM_WEBVIEW_URL extra with JavaScript on.
 * Each setting comes from the intent extra first and from GmSettings otherwise, because in another
 * process the static fields hold that process's own values. A weak static reference to the live
 * page lets GMBridgeService close it, and destroying the page tells the close listener.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;

import java.lang.ref.WeakReference;

/**
 * The GM page: a web view of GM_WEBVIEW_URL with a close button. Settings come from the extras
 * when GmBridge put them (the page in its own process), else from GmSettings.
 */
public class GMWebviewActivity extends Activity {
    private static final String TAG = "gm_webview";
    /**
     * Weak, so the static does not keep a finished page alive.
     */
    private static WeakReference<GMWebviewActivity> sInstance;
    protected WebView mWebView;

    public static Activity getInstance() {
        return sInstance == null ? null : sInstance.get();
    }

    /**
     * Whether the page may fix its orientation.
     */
    protected boolean canSetOrientation() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = new WeakReference<GMWebviewActivity>(this);
        Intent intent = getIntent();
        NgLog.isDebug = intent.getBooleanExtra("NGLOG_ISDEBUG", NgLog.isDebug);
        // A value of -1 leaves the orientation alone; subclasses can refuse through
        // canSetOrientation.
        int orientation = intent.getIntExtra("ORIENTATION", GmSettings.ORIENTATION);
        if (orientation != -1 && canSetOrientation()) {
            setRequestedOrientation(orientation);
        }
        // layoutInDisplayCutoutMode exists only from API 28, hence the version check.
        if (intent.getIntExtra("CUTOUT_MODE_SHORT_EDGES", GmSettings.CUTOUT_MODE_SHORT_EDGES) != 0 && Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        // Uses the language texts from the extra, else those loaded in this process; with neither,
        // the button reads "Close".
        I18nInfo i18n = (I18nInfo) intent.getSerializableExtra("GM_I18N_INFO");
        if (i18n == null) {
            i18n = I18nManager.getI18nInfo();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The cutout margin is applied only when the caller says the screen has a cutout.
        if (intent.getBooleanExtra("GM_HASCUTOUT", false)) {
            layout.setPadding(0, intent.getIntExtra("CUTOUT_MARGIN", GmSettings.CUTOUT_MARGIN), 0, 0);
        }
        Button close = new Button(this);
        close.setText(i18n == null ? "Close" : i18n.get("close", "Close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The channel is appended to the default user agent after a space.
        if (intent.getIntExtra("MODIFY_USERAGENT", GmSettings.MODIFY_USERAGENT) != 0) {
            String channel = intent.hasExtra("USERAGENT_CHANNEL") ? intent.getStringExtra("USERAGENT_CHANNEL") : GmSettings.USERAGENT_CHANNEL;
            mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " " + channel);
        }
        // A plain WebViewClient keeps link loads inside this web view instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the web view all the space below the button.
        layout.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        String url = intent.getStringExtra("GM_WEBVIEW_URL");
        NgLog.d(TAG, "open " + url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the page only at its start.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no newer page has replaced this one in the reference.
        if (getInstance() == this) {
            sInstance = null;
        }
        if (GmBridge.sWebCloseListener != null) {
            GmBridge.sWebCloseListener.onWebViewClose();
        }
        mWebView.destroy();
        super.onDestroy();
    }
}
