/*
 * Hosts a full-screen in-app browser. onCreate reads launch extras, and createLayout builds a
 * strip for the camera notch, a header with back, forward, refresh and close buttons, and a
 * content area where a bundled loading page sits over the page WebView; onCreate then loads the
 * requested URL. NeoXWebViewClient uncovers the page once it finishes and routes non-web schemes
 * either to NativeInterface callbacks or to external apps. A WebChromeClient runs the image upload
 * flow (camera or gallery), which onActivityResult completes, and a long-press on an image offers
 * to save it to the gallery through downloadNet on a worker thread.
 */
package com.netease.yokaikoya;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.neox.NativeInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements DownloadListener so downloads started by the page arrive in onDownloadStart.
 * m_webView and m_progressbar are assigned only inside createLayout, so every method that touches
 * them depends on onCreate having called it first.
 */
public class NeoXWebViewActivity extends Activity implements DownloadListener {

    /**
     * The page WebView; createWebView creates it during createLayout, and it is null until then.
     */
    private WebView m_webView = null;

    /**
     * The loading view: a second WebView showing a bundled asset page over m_webView, hidden once
     * a page finishes.
     */
    private View m_progressbar = null;
    private View m_layout = null;

    /**
     * Set in onCreate and consumed by the first onPageFinished, which clears history once and
     * resets the flag.
     */
    private boolean m_clearHistory = false;
    /**
     * Folder beneath the stored NeoXRoot setting that holds the camera capture file; onCreate
     * creates it if missing.
     */
    private String m_pick_root;
    /**
     * File the camera writes to. It is deleted in onCreate and before each chooser launch, so if
     * it exists in onActivityResult a new photo was taken.
     */
    private File m_captureFile;

    private static final int KITKAT_UI_OPTION = 3846;
    private static final int OTHER_UI_OPTION = 1285;

    /**
     * Height in pixels of the strip above the header; 0 lets updateDeviceBias derive it from the
     * display cutout on Android 9 and later.
     */
    private int m_device_bias = 0;
    /**
     * 0 requests sensor landscape and 1 sensor portrait; the default 2, or any other value, leaves
     * the requested orientation unchanged.
     */
    private int m_orientation = 0;
    private int m_is_reset_orientation = 0;

    /**
     * Pending callback of the openFileChooser path; it is answered once in onActivityResult and
     * then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback of onShowFileChooser. It is answered once per launch, in onActivityResult
     * or with null when a newer chooser replaces it, and then cleared.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Request codes that tell onActivityResult which pending callback a result belongs to.
     */
    final private static int FILECHOOSER_RESULTCODE = 1111;
    final private static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2222;

    /**
     * Receives every touch on m_webView. It is created at the end of createWebView, before any
     * touch can reach the listener that uses it.
     */
    private GestureDetector m_gestureDetector;

    /**
     * View-relative coordinates of the last long press in m_webView, used to place the save-image
     * popup.
     */
    private int m_downX;
    private int m_downY;

    /**
     * Strip above the header, sized to the top inset of the display cutout; updateDeviceBias hides
     * it in landscape and resizes it in portrait.
     */
    private RelativeLayout m_biasLayout = null;

    /**
     * Reads the launch extras before createLayout, because createLayout sizes the bias strip from
     * m_device_bias. createLayout must run before anything touches m_webView or m_progressbar,
     * since that is where both are assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        m_device_bias = intent.getIntExtra("device_bias", 0);
        m_orientation = intent.getIntExtra("orientation", 2);
        m_is_reset_orientation = intent.getIntExtra("is_reset_orientation", 0);

        int show_loading = intent.getIntExtra("show_loading", 0);

        m_layout = createLayout(this);
        setContentView(m_layout);

        m_layout.setSystemUiVisibility(KITKAT_UI_OPTION);

        m_webView.setDownloadListener(this);

        SharedPreferences sp = this.getSharedPreferences("neox_config", Context.MODE_PRIVATE);
        String NeoXRoot = sp.getString("NeoXRoot", null);
        m_pick_root = NeoXRoot+"/res/picked_img";
        File m_pick_root_file = new File(m_pick_root);
        if(!m_pick_root_file.exists()){
            m_pick_root_file.mkdirs();
        }
        if(!getCacheDir().exists()){
            getCacheDir().mkdirs();
        }

        // The file name is fixed, so each capture overwrites the same file; a copy left from an
        // earlier session is removed just below.
        m_captureFile = new File(m_pick_root_file,"neox_capture.png");

        // Once the first page finishes, only that page remains in history, so Back on it reaches
        // hide().
        m_clearHistory = true;

        if (m_captureFile.exists()){
            m_captureFile.delete();
        }

        // With show_loading 0 the page shows at once. Otherwise the loading view covers it until
        // NeoXWebViewClient.onPageFinished makes the WebView visible and hides the loading view.
        if (show_loading == 0) {
            if(m_progressbar != null){
                m_progressbar.setVisibility(View.GONE);
            }

            if(m_webView != null){
                m_webView.setVisibility(View.VISIBLE);
            }
        } else {
            if(m_progressbar != null){
                m_progressbar.setVisibility(View.VISIBLE);
            }
            
            if(m_webView != null){
                m_webView.setVisibility(View.GONE);
            }
        }
        

        String url = intent.getStringExtra("url");
        loadUrl(url);

        // The call is skipped when the orientation is already requested. The default 2 matches
        // neither branch and keeps the current request.
        if(m_orientation == 0 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {   // landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (m_orientation == 1 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) { // portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Re-applies the system UI flags from onCreate each time the window regains focus, for example
     * after the file chooser or the save popup closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            m_layout.setSystemUiVisibility(KITKAT_UI_OPTION);
        }
    }

    /**
     * Logs the download details and hands the URL to any app that handles ACTION_VIEW for it. If
     * none does, the ActivityNotFoundException is printed and nothing is downloaded.
     */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.i("tag", "url=" + url);
        Log.i("tag", "userAgent=" + userAgent);
        Log.i("tag", "contentDisposition=" + contentDisposition);
        Log.i("tag", "mimetype=" + mimetype);
        Log.i("tag", "contentLength=" + contentLength);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared close path for the close button and for Back with no history. The page is replaced
     * with about:blank and history is cleared before NativeInterface gets on_close_webview with an
     * empty payload, and only then does the activity finish.
     */
    public void hide() {
        m_webView.loadUrl("about:blank");
        m_webView.clearHistory();

        NativeInterface.NativeCallGameCallback("on_close_webview","");

        finish();
    }

    /**
     * Thin wrapper; m_webView must already exist, so call this only after createLayout.
     */
    public void loadUrl(String url) {
        m_webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Back steps through the WebView history first and closes through hide() only when there
        // is nothing to go back to. Returning true consumes Back; every other key returns false
        // without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // onKeyDown only ever gets the key-down: Back acts on it once, repeats are consumed.
            if (event.getRepeatCount() == 0) {
                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                } else {
                    hide();
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Re-evaluates the bias strip whenever the configuration changes while the activity is live.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDeviceBias(newConfig);
    }

    /**
     * Rechecks the bias on every resume, because orientation may have changed while the activity
     * was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        Configuration config=getResources().getConfiguration();

        updateDeviceBias(config);
    }

    /**
     * In landscape the strip is only hidden and keeps its last height. In portrait a nonzero
     * m_device_bias is used as is. Otherwise, on Android 9 and later, the cutout's top inset is
     * read by reflection from the decor view's root insets, with 69 used when a cutout reports 0.
     * Below Android 9 the height becomes 0. If the insets are not attached yet, a one-shot
     * listener runs this method again once they are applied.
     */
    public void updateDeviceBias(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(m_biasLayout != null) {
                m_biasLayout.setVisibility(View.GONE);
            }

        } else {
            if(m_biasLayout != null) {
                m_biasLayout.setVisibility(View.VISIBLE);

                int device_bias = m_device_bias;
                if (device_bias == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //android9.0有刘海屏
                    WindowInsets insets = null;
                    Method get;
                    View decor = getWindow().getDecorView();
                    try {
                        // Each reflective step is wrapped, so a failure only prints and leaves
                        // insets null, which leads to the listener branch below.
                        get = decor.getClass().getMethod("getRootWindowInsets");
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        get = null;
                    }
                    if (get != null) {
                        try {
                            insets = (WindowInsets) get.invoke(decor);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (insets != null) {
                        try {
                            Class insetsCls = insets.getClass();
                            get = insetsCls.getMethod("getDisplayCutout");
                            Object cutout = get.invoke(insets);
                            // if it is null -> not notch,if not null get say areas
                            if (cutout != null) {
                                if(m_device_bias == 0) {
                                    Class cutoutCls = cutout.getClass();
                                    get = cutoutCls.getMethod("getSafeInsetTop");
                                    device_bias = (int)get.invoke(cutout);

                                    if (device_bias == 0) {//添加默认值
                                        device_bias = 69;
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (decor != null) {//insets 尚未就绪，等应用后再更新一次
                            decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                                @Override
                                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                    Configuration config = getResources().getConfiguration();
                                    updateDeviceBias(config);
                                    // The listener removes itself after one run, so later inset
                                    // dispatches do not repeat this work; the insets are returned
                                    // unchanged.
                                    decor.setOnApplyWindowInsetsListener(null);
                                    return insets;
                                }
                            });
                        }
                    }
                }

                // Only the layout params field is changed. Example: with m_device_bias 0 and a
                // cutout inset of 96, the strip is 96 px; with a cutout inset of 0 it is 69 px;
                // with no cutout it stays 0.
                m_biasLayout.getLayoutParams().height = device_bias;

            }
        }
    }

    /**
     * Builds the view tree and, as side effects, assigns m_biasLayout, m_webView and
     * m_progressbar. Sizes scale with half the display density. At density 3.0, densityDPI is 1.5,
     * so the header is 80*1.5 = 120 px, each button frame is 207 by 99 px and each icon inside it
     * is 148 by 69 px.
     */
    private LinearLayout createLayout(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Both arguments are 0.5, so the factor is always 0.5.
        float scaleFactorX = Math.min(0.5f,0.5f);

        float densityDPI = dm.density * scaleFactorX;

        //硬编码成 80*densityDPI
        float head_height = 80 * densityDPI;

        // The strip starts at the height passed in the launch extra; updateDeviceBias recomputes
        // it on resume.
        int device_bias = m_device_bias;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(layout_param);

        {
            //刘海屏适配
            m_biasLayout = new RelativeLayout(activity);
            m_biasLayout.setGravity(Gravity.CENTER);

            m_biasLayout.setBackgroundResource(R.drawable.neox_webview_head_bg);

            RelativeLayout.LayoutParams head_lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            m_biasLayout.setLayoutParams(head_lp);
            m_biasLayout.getLayoutParams().height = device_bias;

            layout.addView(m_biasLayout);

            //摄像头遮罩隐藏
            Configuration config=getResources().getConfiguration();
            // Applies the same visibility rule as updateDeviceBias at build time. Other
            // orientation values leave the strip at its default visibility.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(m_biasLayout != null) {
                    m_biasLayout.setVisibility(View.GONE);
                }

            } else if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(m_biasLayout != null) {
                    m_biasLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        RelativeLayout head_layout = new RelativeLayout(activity);
        head_layout.setGravity(Gravity.CENTER);

        head_layout.setBackgroundResource(R.drawable.neox_webview_head_bg);

        RelativeLayout.LayoutParams head_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        head_layout.setLayoutParams(head_lp);
        head_layout.getLayoutParams().height = (int)head_height;

        //创建前进，后退等按钮
        int spacing = 30;

        int button_w = (int)(138*densityDPI);
        int button_h = (int)(66*densityDPI);

        //back
        LinearLayout lb_layout = new LinearLayout(activity);
        lb_layout.setOrientation(LinearLayout.HORIZONTAL);
        lb_layout.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams lb_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lb_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lb_lp.setMargins(spacing, 0, 0, 0);
        lb_layout.setLayoutParams(lb_lp);
        lb_layout.getLayoutParams().width = button_w;
        lb_layout.getLayoutParams().height = button_h;
        lb_layout.setBackgroundResource(R.drawable.neox_webview_btn_bg);
        {
            LinearLayout lb = new LinearLayout(activity);
            LinearLayout.LayoutParams lb_lp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lb.setLayoutParams(lb_lp2);
            // This button goes back only when history exists and never closes, unlike the hardware
            // Back key.
            lb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_webView.canGoBack()) {
                        m_webView.goBack();
                    }
                }
            });

            // Applies a color filter to the frame's background on press and clears it on release
            // or cancel. Returning false lets the click listener still get the tap; the other
            // three buttons repeat this handler.
            lb_layout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });

            lb.setBackgroundResource(R.drawable.neox_webview_btn_back);
            lb.getLayoutParams().width = (int)(99*densityDPI);
            lb.getLayoutParams().height = (int)(46*densityDPI);
            lb_layout.addView(lb);

        }
        head_layout.addView(lb_layout);

        //forward
        LinearLayout rb_layout = new LinearLayout(activity);
        rb_layout.setOrientation(LinearLayout.HORIZONTAL);
        rb_layout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rb_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rb_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Buttons are placed by left margin. At densityDPI 1.5, back starts at 30 px, forward at
        // 30 + 222 = 252 and refresh at 30 + 444 = 474; each frame is 207 px wide, which leaves 15
        // px gaps.
        rb_lp.setMargins(spacing+(int)(148 * densityDPI), 0, 0, 0);
        rb_layout.setLayoutParams(rb_lp);

        rb_layout.getLayoutParams().width = button_w;
        rb_layout.getLayoutParams().height = button_h;
        rb_layout.setBackgroundResource(R.drawable.neox_webview_btn_bg);
        {
            LinearLayout rb = new LinearLayout(activity);
            LinearLayout.LayoutParams rb_lp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rb.setLayoutParams(rb_lp2);
            rb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with back, this does nothing when there is no page ahead.
                    if (m_webView.canGoForward()) {
                        m_webView.goForward();
                    }
                }
            });

            rb_layout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });
            rb.setBackgroundResource(R.drawable.neox_webview_btn_forward);
            rb.getLayoutParams().width = (int)(99*densityDPI);
            rb.getLayoutParams().height = (int)(46*densityDPI);

            rb_layout.addView(rb);
        }
        head_layout.addView(rb_layout);

        //refresh
        LinearLayout rfb_layout = new LinearLayout(activity);
        rfb_layout.setOrientation(LinearLayout.HORIZONTAL);
        rfb_layout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rfb_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rfb_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rfb_lp.setMargins(spacing+(int)(296* densityDPI), 0, 0, 0);
        rfb_layout.setLayoutParams(rfb_lp);

        rfb_layout.getLayoutParams().width = button_w;
        rfb_layout.getLayoutParams().height = button_h;
        rfb_layout.setBackgroundResource(R.drawable.neox_webview_btn_bg);
        {
            LinearLayout rfb = new LinearLayout(activity);
            LinearLayout.LayoutParams rfb_lp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rfb.setLayoutParams(rfb_lp2);
            rfb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_webView.reload();
                }
            });

            rfb_layout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });

            rfb.setBackgroundResource(R.drawable.neox_webview_btn_refresh);
            rfb.getLayoutParams().width = (int)(99*densityDPI);
            rfb.getLayoutParams().height = (int)(46*densityDPI);
            rfb_layout.addView(rfb);

        }
        head_layout.addView(rfb_layout);

        //close
        LinearLayout cb_layout = new LinearLayout(activity);
        cb_layout.setOrientation(LinearLayout.HORIZONTAL);
        cb_layout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams cb_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Close is anchored to the right edge with the same spacing and routes through hide().
        cb_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cb_lp.setMargins(0, 0, spacing, 0);
        cb_layout.setLayoutParams(cb_lp);

        cb_layout.getLayoutParams().width = button_w;
        cb_layout.getLayoutParams().height = button_h;
        cb_layout.setBackgroundResource(R.drawable.neox_webview_btn_bg);
        {
            LinearLayout cb = new LinearLayout(activity);
            LinearLayout.LayoutParams cb_lp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cb.setLayoutParams(cb_lp2);
            cb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            cb_layout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });

            cb.setBackgroundResource(R.drawable.neox_webview_btn_close);
            cb.getLayoutParams().width = (int)(99*densityDPI);
            cb.getLayoutParams().height = (int)(46*densityDPI);

            cb_layout.addView(cb);
        }
        head_layout.addView(cb_layout);

        //WebView
        RelativeLayout contentLayout = new RelativeLayout(activity);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setBackgroundColor(Color.BLACK);

        // Assigning the field here is what makes m_webView usable in onCreate and in getUserAgent
        // below.
        m_webView = createWebView(activity);
        RelativeLayout.LayoutParams webview_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        m_webView.setLayoutParams(webview_params);
        contentLayout.addView(m_webView);

        webview_params.addRule(RelativeLayout.CENTER_IN_PARENT);

        //progressbar
        WebView webPV = new WebView(activity);
        webPV.setFocusable(false);
        webPV.setFocusableInTouchMode(false);
        webPV.getSettings().setSupportZoom(false);
        webPV.getSettings().setJavaScriptEnabled(true);
        webPV.getSettings().setAllowFileAccess(false);
        webPV.getSettings().setDatabaseEnabled(true);
        webPV.getSettings().setDomStorageEnabled(true);
        webPV.getSettings().setTextZoom(100);
        webPV.getSettings().setUseWideViewPort(true);
        webPV.getSettings().setLoadWithOverviewMode(true);
        webPV.setBackgroundColor(Color.BLACK);

        webPV.loadUrl("file:///android_asset/webloading/index.html");
        webPV.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams webviewPV_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webPV.setLayoutParams(webviewPV_params);
        webviewPV_params.addRule(RelativeLayout.CENTER_IN_PARENT);

        contentLayout.addView(webPV);

        m_progressbar = webPV;

        layout.addView(head_layout);
        layout.addView(contentLayout);

        // Both views start visible; onCreate then picks which one to show from show_loading.
        m_progressbar.setVisibility(View.VISIBLE);
        m_webView.setVisibility(View.VISIBLE);

        // Passes the WebView's default user agent, not any override, to NativeInterface. This
        // needs m_webView, so it must come after createWebView.
        NativeInterface.NativeCallGameCallback("on_get_android_webview_useragent", getUserAgent());

        return layout;
    }

    /**
     * WebViewClient for m_webView. It finishes the loading-view handoff started in onCreate and
     * decides which URLs the WebView loads itself.
     */
    class NeoXWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The activity title follows the page title.
            setTitle(view.getTitle());

            if (m_clearHistory == true) {
                m_webView.clearHistory();
                m_clearHistory = false;
            }

            if(m_webView != null) {
                m_webView.setVisibility(View.VISIBLE);
            }

            // If the loading view is still showing, it is hidden 300 ms later; otherwise it is
            // hidden at once. The null check covers the delayed run.
            if (m_progressbar.getVisibility() == View.VISIBLE) {
                m_webView.postDelayed(new Runnable() {
                    public void run() {
                        if(m_progressbar != null) {
                            m_progressbar.setVisibility(View.GONE);
                        }
                    }
                }, 300);
            } else {
                if(m_progressbar != null) {
                    m_progressbar.setVisibility(View.GONE);
                }
            }

        }

        /**
         * http, https and ftp stay in the WebView (false). yysp: links go to NativeInterface as
         * on_override_url with the full URL and are consumed. Any other scheme, for example
         * mailto:, is offered to external apps as a browsable VIEW intent. True is returned even
         * when no app matches, so the WebView never loads such a URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                return false;
            }

            if (url.startsWith("yysp:")) {
                NativeInterface.NativeCallGameCallback("on_override_url",url);

                return true;
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared, the intent resolves through its action,
                // category and data alone.
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }


            return true;
        }
    }

    /**
     * Completes whichever file chooser is pending, picked by request code, and always clears that
     * callback. The Android 5 path passes a gallery pick through directly, or else downscales and
     * re-encodes a fresh camera capture before reporting it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }

            // A cancel, any result other than RESULT_OK, or a missing intent is answered with
            // null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // A gallery pick returns data and a camera capture returns none, so a null result
            // falls back to the file the camera was told to write.
            if (result!= null)
            {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            }
            else
            {
                if(m_captureFile.exists()) {
                    Uri data;
                    // Must match the URI form chosen in onShowFileChooser: a provider URI from
                    // Android 7 on, a file URI before.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        data = photoURI;
                    } else {
                        data = Uri.fromFile(m_captureFile);
                    }
                    FileOutputStream out = null;
                    try {
                        Bitmap bmp =  MediaStore.Images.Media.getBitmap(getContentResolver(), data);
                        int width = bmp.getWidth(),height = bmp.getHeight();
                        // scale the longer side down to at most 1024 px
                        int result_width,result_height;
                        // Examples: 4000x3000 becomes 1024x768; 3000x2000 becomes 1024x682 after
                        // integer truncation; a 2000x2000 square takes the else branch and becomes
                        // 1024x1024; images within 1024 keep their size.
                        if(width>height){
                            result_width = Math.min(1024, width);
                            result_height = height*result_width/width;
                        }else{
                            result_height = Math.min(1024, height);
                            result_width = width*result_height/height;
                        }
                        Bitmap scaled = Bitmap.createScaledBitmap(bmp,result_width,result_height,true);

                        // The scaled image overwrites the capture file in place, and PNG ignores
                        // the quality argument. If decoding or writing throws, the exception is
                        // swallowed and the file is reported as it stands.
                        out = new FileOutputStream(m_captureFile);
                        scaled.compress(Bitmap.CompressFormat.PNG, 75, out);
                    } catch (Exception e) {
                    }finally {
                        try {
                            if (out != null){
                                out.close();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(m_captureFile)});
                }
                else{
                    // With no pick and no photo, an empty array reports that nothing was chosen.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);

                }

            }
            // Cleared on every path so the next chooser starts fresh.
            mUploadMessageForAndroid5 = null;

        }

    }

    /**
     * Content URI of the capture file, set by onShowFileChooser on Android 7 and later and read
     * back in onActivityResult.
     */
    private Uri photoURI;

    /**
     * Called on a worker thread. It streams the URL into a timestamped .jpg at the external
     * storage root, inserts it into MediaStore, sends a media scan broadcast and deletes the
     * temporary file. The result is shown through toasts posted to the UI thread: true for
     * success, false after an I/O failure.
     */
    public  boolean downloadNet(Activity activity,String value) {
        try {

            URL url = new URL(value);
            // The timestamp has one-second resolution, so two saves in the same second share a
            // file name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String filename = "yys_" + dateFormat.format(new Date());
            // 连接网络，取得资源对象
            URLConnection uc = url.openConnection();
            InputStream input = uc.getInputStream();
            // 下载位置
            File file = new File(Environment.getExternalStorageDirectory() + "/" + filename + ".jpg"); // 一定要sd卡的访问权限，还有是否有些sd卡
            int i = 0;
            int read;
            byte[] bis = new byte[1204];
            // try-with-resources closes both streams even if a read or write fails; the running
            // byte count only feeds the printout.
            try (InputStream in = input; FileOutputStream out = new FileOutputStream(file)) {
                while ((read = in.read(bis)) != -1) {
                    i += read;
                    System.out.println(i);
                    out.write(bis, 0, read);
                }
            }

            // insertImage copies the file into MediaStore under the timestamp title, so the copy
            // remains after the file is deleted just below.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), filename, null);
            // 通知相册更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));

            if(file.exists()){
                file.delete();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });

        return false;

    }

    /**
     * Popup shown on long press. The constructor runs initTab before setContentView, so type
     * decides what the popup shows; only IMAGE_VIEW_POPUPWINDOW has a layout here.
     */
    public class ItemLongClickedPopWindow extends PopupWindow {

        public final static int FAVORITES_ITEM_POPUPWINDOW = 0;
        public final static int FAVORITES_VIEW_POPUPWINDOW = 1;
        public final static int HISTORY_ITEM_POPUPWINDOW = 3;
        public final static int HISTORY_VIEW_POPUPWINDOW = 4;
        public final static int IMAGE_VIEW_POPUPWINDOW = 5;
        public final static int ACHOR_VIEW_POPUPWINDOW = 6;

        private View itemLongClickedPopWindowView;
        private Context context;
        private int type;
        private LayoutInflater itemLongClickedPopWindowInflater;

        public ItemLongClickedPopWindow(Context paramContext, int type,int width,
                                        int height) {
            super(paramContext);
            context = paramContext;
            this.type = type;
            initTab();
            this.setWidth(width);
            this.setHeight(height);
            this.setContentView(itemLongClickedPopWindowView);
            this.setOutsideTouchable(true);
            this.setFocusable(true);
        }

        private void initTab() {

            itemLongClickedPopWindowInflater = LayoutInflater.from(context);

            if (type == IMAGE_VIEW_POPUPWINDOW) {
                itemLongClickedPopWindowView = itemLongClickedPopWindowInflater
                        .inflate(R.layout.list_item_longclicked_img, null);
            }

        }

        /**
         * Finds a child of the inflated layout, such as the save-image item.
         */
        public View getView(int id) {
            return itemLongClickedPopWindowView.findViewById(id);
        }
    }


    /**
     * Setting null restores the default user agent, which is read and then replaced by the
     * previous string, so the WebView's settings end unchanged.
     */
    String getUserAgent() {
        String oldName = m_webView.getSettings().getUserAgentString();
        m_webView.getSettings().setUserAgentString(null);
        String nullName = m_webView.getSettings().getUserAgentString();
        m_webView.getSettings().setUserAgentString(oldName);
        return nullName;
    }

    /**
     * Rounds dip * density; for example, 120 dip at density 2.75 gives 330 px.
     */
    public int dip2px(int dip) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dip * density);
    }

    /**
     * Builds the page WebView with JavaScript, DOM storage, databases and file access on, zoom
     * off, text zoom pinned at 100 percent, a wide viewport in overview mode and third-party
     * cookies accepted. It then attaches NeoXWebViewClient, a chrome client for uploads, touch
     * handling for focus and long-press position, and the save-image popup.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Activity activity) {
        WebView webView = new WebView(activity);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setMixedContentMode(2);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        try {
            Method method;
            // Called by reflection, so a failure only logs; it removes the JavaScript interface
            // registered under that name.
            method = webView.getClass().getMethod("removeJavascriptInterface", new Class[]{String.class});
            method.invoke(webView, "searchBoxJavaBridge_");
        } catch (Exception e){
            Log.d("NeoXWebView", "This API level do not support `removeJavascriptInterface`");
        }

        webView.setWebViewClient(new NeoXWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            // For Android 4.1 ~ 4.4
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }

                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // For Android 5.0 +
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mUploadMessageForAndroid5 != null) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                }

                mUploadMessageForAndroid5 = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (m_captureFile.exists()) {
                    m_captureFile.delete();
                }

                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                    // From Android 7 on, the camera gets a content URI from the app's provider and
                    // read permission; the same URI is kept in photoURI for reading the photo
                    // back.
                    photoURI = G37FileProvider.getUriForFile(
                            NeoXWebViewActivity.this,
                            getPackageName()+".g37provider",
                            m_captureFile);

                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_captureFile));
                }

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { takePictureIntent });
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                chooserIntent.putExtra(Intent.EXTRA_SUBJECT, "Image");

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);


                return true;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the detector so that onLongPress can record the press point
                // used to place the popup.
                m_gestureDetector.onTouchEvent(event);

                int action = event.getAction();
                // The WebView takes focus on down and up; returning false leaves the WebView's
                // normal touch handling in place.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }

                return false;
            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                final WebView wv = (WebView) v;
                final WebView.HitTestResult htr = wv.getHitTestResult();


                // Only image hits, plain or inside a link, open the popup; for these, getExtra()
                // holds the image URL that downloadNet fetches.
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    final ItemLongClickedPopWindow imgLongClickedPopWindow = new ItemLongClickedPopWindow(
                            activity,
                            ItemLongClickedPopWindow.IMAGE_VIEW_POPUPWINDOW,
                            dip2px(120), dip2px(40));

                    // Placed 40 px below the last long-press point recorded by the gesture
                    // detector.
                    imgLongClickedPopWindow.showAtLocation(v, Gravity.TOP
                            | Gravity.LEFT, m_downX, m_downY + 40);
                    imgLongClickedPopWindow.getView(R.id.item_longclicked_saveImage).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    imgLongClickedPopWindow.dismiss();
                                    // Network and file work run on a new thread; downloadNet posts
                                    // its own toasts back to the UI thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadNet(activity,htr.getExtra());
                                        }
                                    }).start();
                                }

                            });

                }

                // Returning false leaves the long click unconsumed, so the WebView's own
                // long-press handling still runs.
                return false;
            }

        });

        // Only long presses are tracked; the view-relative coordinates are truncated to int.
        m_gestureDetector = new GestureDetector(activity,new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                m_downX = (int) e.getX();
                m_downY = (int) e.getY();
            }

        });

        return webView;
    }
}
