/*
 * Hosts a full-screen in-game browser: a fullscreen Dialog holds a vertical layout with an
 * optional top strip, a header of back, forward, refresh and close buttons, and a content area
 * where the main WebView sits under a bundled loading page. A caller builds it, then drives it
 * through show, loadUrl and hide, and forwards onActivityResult, onConfigurationChanged and the
 * keyboard notifications to it. Page events flow out through NativeInterface callbacks for
 * closing, the user agent, custom-scheme links and keyboard changes, while other non-web links and
 * downloads go to external activities. File uploads keep the pending WebView callback in a field
 * until onActivityResult answers it. Long-pressing an image offers a popup that saves the image on
 * a worker thread.
 */
package com.netease.yokaikoya;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.neox.NativeInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own dialog key and show listener and as the WebView's download listener, so the
 * constructor wires this one instance into all three roles.
 */
public class NeoXWebView implements DialogInterface.OnKeyListener, DialogInterface.OnShowListener,
        DownloadListener {
    /**
     * Host activity, used for layout, launching intents, reading preferences and posting work to
     * the UI thread; it must be set before createLayout runs, which reads it.
     */
    private Activity m_activity;
    private Dialog m_dialog = null;
    private LinearLayout m_layout = null;
    private RelativeLayout m_webViewContent = null;
    private WebView m_webView = null;
    private View m_progressbar = null;
    private RelativeLayout m_biasLayout = null;
    private TextView m_title = null;
    private boolean m_clearHistory = false;
    private boolean m_delay_remove = false;
    /**
     * True only for one manufacturer and model pair; on it, show switches the dialog to a software
     * layer and createLayout skips the pressed-state touch tints.
     */
    private boolean m_oppoReno5Pro = false;
    /**
     * Last known page address: set by loadUrl and by web-scheme navigations, refreshed by getUrl,
     * and cleared by hide.
     */
    private String m_cur_url = "";
    /**
     * Held until onActivityResult answers request FILECHOOSER_RESULTCODE; a new legacy chooser
     * request first answers any still-pending one with null.
     */
    private ValueCallback<Uri> mUploadMessage;//5.0以前的回调
    /**
     * Request codes that onActivityResult matches to decide which pending upload callback to
     * answer.
     */
    private static final int FILECHOOSER_RESULTCODE = 1111;
    /**
     * Pending array callback from onShowFileChooser, answered and cleared by onActivityResult for
     * FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2222;
    private int m_screenHeight = 0;
    /**
     * Directory under the configured root where camera captures are written; built in the
     * constructor and reused when onShowFileChooser picks a fresh capture name.
     */
    private String m_pick_root;
    /**
     * Feeds only the long-press position into m_downX and m_downY, which the image popup uses as
     * its anchor.
     */
    private GestureDetector m_gestureDetector;
    private int m_downX;
    private int m_downY;
    /**
     * Target file for the camera; its name carries a millisecond timestamp, it is deleted on show,
     * and it is replaced by a new name before each chooser if it exists.
     */
    private File m_captureFile;
    /**
     * Content URI for m_captureFile on API 24 and later, kept so onActivityResult reads the photo
     * back through the same URI handed to the camera.
     */
    private Uri photoURI;


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // Each download parameter is only logged; only the URL affects what happens next.
        Log.i("tag", "url=" + url);
        Log.i("tag", "userAgent=" + userAgent);
        Log.i("tag", "contentDisposition=" + contentDisposition);
        Log.i("tag", "mimetype=" + mimetype);
        Log.i("tag", "contentLength=" + contentLength);

        // Downloads are not handled in-app; the URL is handed to an external viewer. Clearing the
        // component and selector leaves the choice to browsable activities; with none the link
        // is dropped.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            m_activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole view tree and dialog up front, so later calls only toggle visibility and
     * load pages. m_activity and m_oppoReno5Pro are set before createLayout because it reads both.
     */
    public NeoXWebView(Activity activity, int screenHeight) {
        m_activity = activity;
        m_screenHeight = screenHeight;

        m_oppoReno5Pro = Build.MANUFACTURER.equalsIgnoreCase("oppo") &&
                (Build.MODEL.equalsIgnoreCase("pdsm00") || Build.MODEL.equalsIgnoreCase("pdst00"));


        // createLayout also assigns m_webView, m_progressbar, m_biasLayout and m_webViewContent,
        // so the setDownloadListener call below depends on it running first.
        m_layout = createLayout(activity);
        m_dialog =
                new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        m_dialog.setContentView(m_layout);
        m_dialog.setCanceledOnTouchOutside(false);
        m_dialog.setOnKeyListener(this);
        m_dialog.setOnShowListener(this);
        m_webView.setDownloadListener(this);
        // Not cancelable, so the back key reaches onKey instead of dismissing the dialog.
        m_dialog.setCancelable(false);
        m_activity = activity;

        // Capture files live in res/picked_img under the root path stored in the neox_config
        // preferences.
        SharedPreferences pref = m_activity.getSharedPreferences("neox_config", Context.MODE_PRIVATE);
        String rootPath = pref.getString("NeoXRoot", null);
        m_pick_root = rootPath + "/res/picked_img";
        File capturePath = new File(m_pick_root);
        if (!capturePath.exists()) {
            capturePath.mkdirs();
        }

        if (!m_activity.getCacheDir().exists()) {
            m_activity.getCacheDir().mkdirs();
        }

        {
            // Clears leftover captures from earlier sessions; only names with the webview_capture_
            // prefix are removed, so other files in the directory survive.
            File[] pickedFiles = capturePath.listFiles();
            if (pickedFiles != null) {
                for (int i = 0; i < pickedFiles.length; ++ i) {
                    File file = pickedFiles[i];
                    if (file.getName().startsWith("webview_capture_")) {
                        try {
                            file.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        m_captureFile = new File(capturePath, String.format("webview_capture_%d.png", System.currentTimeMillis()));
    }

    /**
     * Prepares and shows the dialog. showLoading 0 shows the page at once; any other value shows
     * the loading page and hides the WebView until onPageFinished swaps them. screenHeight sets
     * the height of the top strip.
     */
    public void show(int showLoading, int screenHeight) {
        // The value 1 passed to setLayerType is the platform's software layer type, matching the
        // log message.
        if (m_oppoReno5Pro) {
            Log.i("tag", "oppo reno5 pro, use software layer");
            m_dialog.getWindow().getDecorView().setLayerType(1, null);
        }

        // Hides the status and navigation bars; the listener below reapplies the flags, with
        // sticky immersive added, whenever the system changes the bar visibility again.
        m_dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        m_dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                m_dialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                                .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });


        // On API 28 and later the dialog is allowed to draw into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setDisplayCutoutModeShortEdges();
        }

        if (showLoading == 0) {
            if (m_progressbar != null) m_progressbar.setVisibility(View.GONE);
            if (m_webView != null) m_webView.setVisibility(View.VISIBLE);
        } else {
            if (m_progressbar != null) m_progressbar.setVisibility(View.VISIBLE);
            if (m_webView != null) m_webView.setVisibility(View.GONE);
        }

        // The strip height comes from this argument, not from m_screenHeight.
        m_biasLayout.getLayoutParams().height = screenHeight;

        // Landscape hides the strip and portrait shows it; any other orientation value leaves its
        // visibility as it was.
        int mOrientation = m_activity.getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            m_biasLayout.setVisibility(View.GONE);
        }else if (mOrientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏
            m_biasLayout.setVisibility(View.VISIBLE);
        }

        // Window attributes are set after show so they apply to the created window: full size, no
        // layout limits, fullscreen. Clearing FLAG_ALT_FOCUSABLE_IM lets the input method interact
        // with this focusable window.
        m_dialog.show();
        Window dialogWindow = m_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The next page to finish loading wipes the history, so back navigation cannot return to
        // pages from an earlier session.
        m_clearHistory = true;

        // Drops any capture left from a previous chooser; when show already runs on the UI thread,
        // runOnUiThread executes this inline.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_captureFile.exists()) {
                    m_captureFile.delete();
                }
            }
        });
    }

    /**
     * Closes the dialog and resets the WebView to a blank page with no history before telling the
     * game through on_close_webview; the dialog and WebView objects stay alive for the next show.
     */
    public void hide() {
        m_dialog.cancel();
        m_webView.loadUrl("about:blank");
        m_webView.clearHistory();
        m_cur_url = "";
        NativeInterface.NativeCallGameCallback("on_close_webview", "");
    }

    /**
     * The back key and the close button both end here; the host activity, which must be a Client
     * for the cast to succeed, handles the removal.
     */
    public void remove() {
        ((Client)m_activity).removeWebView();
    }

    public boolean isDelayRemove() {
        return m_delay_remove;
    }

    public void setDelayRemove(boolean delayRemove) {
        m_delay_remove = delayRemove;
    }

    /**
     * Runs the script through evaluateJavascript with a javascript: prefix and no result callback;
     * like other WebView calls it belongs on the UI thread.
     */
    void executeJS(String js, int add_quot) {
        m_webView.evaluateJavascript("javascript:" + js, null);
    }
    /**
     * Posts a read of the WebView's current URL into m_cur_url and returns the cached field. On
     * the UI thread the task runs inline, so the value is current; from another thread the return
     * may be the value from before the post.
     */
    String getUrl() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_cur_url = m_webView.getUrl();
            }
        });
        return m_cur_url;
    }

    /**
     * Records the requested URL first so getUrl and onVirtualKeyboardShown see it even before the
     * page commits.
     */
    public void loadUrl(String url) {
        m_cur_url = url;
        m_webView.loadUrl(url);
    }

    /**
     * Sets layoutInDisplayCutoutMode by reflection to 1, the platform's short-edges mode, so
     * content may extend into cutouts on the short screen edges; any failure is logged and the
     * window keeps its default.
     */
    private void setDisplayCutoutModeShortEdges() {
        try {
            Window window = m_dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Class<?> layoutParamsCls = lp.getClass();
            Field layoutInDisplayCutoutModeField = layoutParamsCls.getField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutModeField.setInt(lp, 1);
            m_dialog.getWindow().setAttributes(lp);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape hides the top strip and every other orientation shows it, so here an undefined
     * orientation also shows it, unlike in show and createLayout.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        int mOrientation = newConfig.orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            if(m_biasLayout !=null){
                m_biasLayout.setVisibility(View.GONE);
            }

        }else {
            //竖屏
            if(m_biasLayout != null) {
                m_biasLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the back key is handled. Its down event is swallowed, and its up event either navigates
     * back in page history or, with no history, removes the web view. Other keys return false and
     * pass on.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        int key = event.getKeyCode();
        if (key != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        } else {
            if (m_webView.canGoBack()) {
                m_webView.goBack();
            } else {
                remove();
            }
            return true;
        }
    }

    /**
     * Focus goes to the WebView so key and text input reach the page once the dialog is visible.
     */
    public void onShow(DialogInterface dialog) {
        m_webView.requestFocus();
    }

    public void setTitle(String title) {
    }

    /**
     * Builds the tree top to bottom: bias strip, header with four buttons, then content with the
     * WebView under a loading page. Sizes are design pixels times density times 0.5; at density
     * 3.0 the header is 80*3*0.5 = 120 px tall and each button 138*1.5 = 207 px wide by 66*1.5 =
     * 99 px tall.
     */
    private LinearLayout createLayout(Activity activity) {
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
        // scaleWidth is always 0.5, so every design size is halved before density scaling.
        float scaleWidth = Math.min(0.5f, 0.5f);

        float head_height = 80 * density * scaleWidth;
        float back_width = 138 *density*scaleWidth;
        float button_height = 66*density*scaleWidth;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(layoutParam);
        m_biasLayout = new RelativeLayout(activity);
        m_biasLayout.setGravity(Gravity.CENTER);
        m_biasLayout.setBackgroundResource(R.drawable.neox_webview_head_bg);
        RelativeLayout.LayoutParams bias_rl_param = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        m_biasLayout.setLayoutParams(bias_rl_param);
        // The strip starts at zero height; show later sets it to the caller's screenHeight.
        m_biasLayout.getLayoutParams().height = 0;

        layout.addView(m_biasLayout);
        int mOrientation = m_activity.getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            m_biasLayout.setVisibility(View.GONE);
        }else if (mOrientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏
            m_biasLayout.setVisibility(View.VISIBLE);
        }
        // header
        RelativeLayout controlLayout = new RelativeLayout(activity);
        controlLayout.setGravity(Gravity.CENTER);
        controlLayout.setBackgroundResource(R.drawable.neox_webview_head_bg);
        RelativeLayout.LayoutParams controlParam = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controlLayout.setLayoutParams(controlParam);
        controlLayout.getLayoutParams().height = (int) head_height;

        //后退按钮
        LinearLayout backButton = new LinearLayout(activity);
        // Each header button is an outer view with the button background and a centered inner icon
        // view; the outer view takes clicks and touches.
        backButton.setOrientation(LinearLayout.HORIZONTAL);
        backButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rl_param = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Margins are raw pixels, not density-scaled: back sits 30 px from the left edge.
        rl_param.setMargins(30,0,0,0);
        backButton.setLayoutParams(rl_param);

        ViewGroup.LayoutParams params = backButton.getLayoutParams();
        params.width = (int)back_width;
        params.height = (int)button_height;

        backButton.setBackgroundResource(R.drawable.neox_webview_btn_bg);

        LinearLayout backActionBtn = new LinearLayout(activity);
        LinearLayout.LayoutParams back_button_param = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backActionBtn.setLayoutParams(back_button_param);

        // The header back button does nothing without history, whereas the hardware back key
        // removes the view in that case.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                }
            }
        });

        // The pressed tint is skipped on the flagged device. The listener returns false, so the
        // click listener still fires after ACTION_UP clears the tint.
        if (!m_oppoReno5Pro) {
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("tag", "onTouch event" + event.getAction());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 0x77000000 lays roughly 47% black over the button background while
                            // the finger is down.
                            v.getBackground().setColorFilter(0x77000000,
                                    PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });
        }

        backActionBtn.setBackgroundResource(R.drawable.neox_webview_btn_back);
        // Icon size is 99x46 design pixels, e.g. 148x69 px at density 3.0 after the int casts.
        backActionBtn.getLayoutParams().width = (int)(99*density*scaleWidth);
        backActionBtn.getLayoutParams().height = (int)(46*density*scaleWidth);
        backButton.addView(backActionBtn);
        controlLayout.addView(backButton);

        //前进按钮
        LinearLayout forwardButton = new LinearLayout(activity);
        forwardButton.setOrientation(LinearLayout.HORIZONTAL);
        forwardButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rl_param_f = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_param_f.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Forward sits in the second slot: 30 + 148*density*0.5, e.g. 30 + 222 = 252 px at density
        // 3.0, leaving a 15 px gap after back, which ends at 30 + 207 = 237 px.
        rl_param_f.setMargins(30+(int)(148*density*scaleWidth),0,0,0);
        forwardButton.setLayoutParams(rl_param_f);
        forwardButton.getLayoutParams().width = (int)back_width;
        forwardButton.getLayoutParams().height = (int)button_height;

        forwardButton.setBackgroundResource(R.drawable.neox_webview_btn_bg);

        LinearLayout forwardActionBtn = new LinearLayout(activity);
        LinearLayout.LayoutParams forward_button_param = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        forwardActionBtn.setLayoutParams(forward_button_param);

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_webView.canGoForward()) {
                    m_webView.goForward();
                }
            }
        });

        if (!m_oppoReno5Pro) {
            forwardButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(0x77000000,
                                    PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });
        }

        forwardActionBtn.setBackgroundResource(R.drawable.neox_webview_btn_forward);
        forwardActionBtn.getLayoutParams().width = (int)(99*density*scaleWidth);
        forwardActionBtn.getLayoutParams().height = (int)(46*density*scaleWidth);

        forwardButton.addView(forwardActionBtn);
        controlLayout.addView(forwardButton);

        //刷新按钮
        LinearLayout refreshButton = new LinearLayout(activity);
        refreshButton.setOrientation(LinearLayout.HORIZONTAL);
        refreshButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rl_param_r = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_param_r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Refresh takes the third slot: 30 + 296*density*0.5, e.g. 474 px at density 3.0.
        rl_param_r.setMargins(30 + (int)(296*density*scaleWidth),0,0,0);
        refreshButton.setLayoutParams(rl_param_r);
        refreshButton.getLayoutParams().width = (int)back_width;
        refreshButton.getLayoutParams().height = (int)button_height;

        refreshButton.setBackgroundResource(R.drawable.neox_webview_btn_bg);

        LinearLayout refreshActionBtn = new LinearLayout(activity);
        LinearLayout.LayoutParams refresh_button_param = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        refreshActionBtn.setLayoutParams(refresh_button_param);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload re-requests the current page and leaves the history untouched.
                m_webView.reload();
            }
        });

        if (!m_oppoReno5Pro) {
            refreshButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(0x77000000,
                                    PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });
        }

        refreshActionBtn.setBackgroundResource(R.drawable.neox_webview_btn_refresh);
        refreshActionBtn.getLayoutParams().width = (int)(99*density*scaleWidth);
        refreshActionBtn.getLayoutParams().height = (int)(46*density*scaleWidth);

        refreshButton.addView(refreshActionBtn);
        controlLayout.addView(refreshButton);


        //关闭按钮
        LinearLayout closeButton = new LinearLayout(activity);
        closeButton.setOrientation(LinearLayout.HORIZONTAL);
        closeButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rl_param_c = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Close aligns to the right edge with a 30 px right margin, mirroring back's left margin.
        rl_param_c.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_param_c.setMargins(0,0,30,0);
        closeButton.setLayoutParams(rl_param_c);
        closeButton.getLayoutParams().width = (int)(back_width);
        closeButton.getLayoutParams().height = (int)(button_height);

        closeButton.setBackgroundResource(R.drawable.neox_webview_btn_bg);

        LinearLayout closeActionBtn = new LinearLayout(activity);
        LinearLayout.LayoutParams close_button_param = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeActionBtn.setLayoutParams(close_button_param);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through the host's removal path rather than calling hide directly.
                remove();
            }
        });

        if (!m_oppoReno5Pro) {
            closeButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(0x77000000,
                                    PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });
        }

        closeActionBtn.setBackgroundResource(R.drawable.neox_webview_btn_close);
        closeActionBtn.getLayoutParams().width = (int)(99*density*scaleWidth);
        closeActionBtn.getLayoutParams().height = (int)(46*density*scaleWidth);

        closeButton.addView(closeActionBtn);
        controlLayout.addView(closeButton);

        // content
        RelativeLayout rl = new RelativeLayout(activity);
        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rl.setGravity(Gravity.CENTER);
        rl.setBackgroundColor(Color.BLACK);
        // The black content area is kept so the keyboard handlers can pad its bottom.
        m_webViewContent = rl;

        //webview
        m_webView = createWebView(activity);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                        .MATCH_PARENT);
        m_webView.setLayoutParams(webViewParams);
        // The WebView is added first and the loading page second, so the loading view draws on top
        // while both are visible.
        rl.addView(m_webView);
        // Adding the rule after setLayoutParams still applies because the view holds this same
        // params object and has not been laid out yet.
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //webviewloading
        WebView loadingView = new WebView(activity);
        loadingView.setFocusable(false);
        loadingView.setFocusableInTouchMode(false);
        loadingView.getSettings().setSupportZoom(false);
        loadingView.getSettings().setJavaScriptEnabled(true);
        loadingView.getSettings().setAllowFileAccess(false);
        loadingView.getSettings().setDatabaseEnabled(true);
        loadingView.getSettings().setDomStorageEnabled(true);
        loadingView.getSettings().setTextZoom(100);
        loadingView.getSettings().setUseWideViewPort(true);
        loadingView.getSettings().setLoadWithOverviewMode(true);
        loadingView.setBackgroundColor(Color.BLACK);
        loadingView.loadUrl("file:///android_asset/webloading/index.html");
        RelativeLayout.LayoutParams webLoadingParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                        .MATCH_PARENT);
        loadingView.setLayoutParams(webLoadingParams);
        webLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        rl.addView(loadingView);
        // Stored as m_progressbar; show and onPageFinished toggle it against m_webView.
        m_progressbar = loadingView;

        layout.addView(controlLayout);
        layout.addView(rl);  // NOTE: 顺序不能错

        // Reports the WebView's default user agent, without the custom suffix, to the game; it
        // follows createWebView because getUserAgent reads m_webView.
        NativeInterface.NativeCallGameCallback("on_get_android_webview_useragent", getUserAgent());

        // The detector only records long-press coordinates. The WebView's touch listener reads
        // m_gestureDetector at touch time, so creating it after the WebView is fine.
        m_gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                m_downX = (int) e.getX();
                m_downY = (int) e.getY();
            }
        });

        return layout;
    }

    /**
     * Answers whichever chooser is pending, matched by request code, then clears the stored
     * callback so a later result cannot answer it twice. A null intent or a non-OK result counts
     * as nothing picked.
     */
    public void onActivityResult(int requestCode, int resultCode,Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }

            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }

            // Multi-select pickers return their items in ClipData rather than in getData.
            ClipData clipData = intent != null && resultCode == Activity.RESULT_OK
                    ? intent.getClipData() : null;


            // Priority: a single data URI, then the ClipData items, then the camera file.
            if  (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});

            } else if(clipData != null) {
                int cnt = clipData.getItemCount();
                if (cnt > 0) {
                    Uri[] tt = new Uri[cnt];
                    for (int i = 0; i < cnt; ++ i) {
                        ClipData.Item item = clipData.getItemAt(i);
                        tt[i] = item.getUri();
                    }
                    mUploadMessageForAndroid5.onReceiveValue(tt);
                }

            } else {
                // With neither a URI nor ClipData, the camera was used or nothing was picked; the
                // capture file's existence tells the two apart, and an empty array answers the
                // page when nothing was picked.
                if (m_captureFile.exists()) {
                    final int PIC_MAX_LENGTH = 1024;

                    Uri uri = null;
                    // On API 24 and later the camera wrote through the provider URI, so the bitmap
                    // is read back through photoURI; earlier versions use the plain file URI.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        uri = photoURI;
                    }else {
                        uri = Uri.fromFile(m_captureFile);
                    }

                    // scale the captured photo down so its longer side is at most PIC_MAX_LENGTH
                    try {
                        Bitmap origin = MediaStore.Images.Media.getBitmap(m_activity.getContentResolver(), uri);
                        int width = origin.getWidth();
                        int height = origin.getHeight();
                        int w = 0;
                        int h = 0;
                        // The longer side is capped at 1024 and the other scales in proportion:
                        // 4000x3000 becomes 1024x768, 1080x1920 becomes 576x1024, and 800x600
                        // keeps its size.
                        if (width > height) {
                            w = Math.min(PIC_MAX_LENGTH, width);
                            h = height * w / width;
                        } else {
                            h = Math.min(PIC_MAX_LENGTH, height);
                            w = width * h / height;
                        }

                        Bitmap newImage = Bitmap.createScaledBitmap(origin, w, h, true);
                        FileOutputStream fos = null;
                        try {
                            // The scaled PNG overwrites the original capture file; PNG is
                            // lossless, so the quality value 75 has no effect.
                            fos = new FileOutputStream(m_captureFile);
                            newImage.compress(Bitmap.CompressFormat.PNG, 75, fos);
                        } catch (Exception ex) {
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }

                    // Read or scaling failures are swallowed, and the file URI is delivered either
                    // way.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(m_captureFile)});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);
                }

            }
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * Blocking download of an image URL into a timestamp-named .jpg in external storage; it then
     * adds the file to the media store, broadcasts a scan request, deletes the file and shows a
     * toast on the UI thread. Returns true only if every step finished without an IOException;
     * other exceptions are not caught here.
     */
    public boolean downloadNet(final String netPath) {
        boolean s = false;
        try {
            URL url = new URL(netPath);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // Names are yys_ followed by yyyyMMddHHmmss, so two saves within the same second write
            // to the same path.
            String localPath = "yys_"+sdf.format(new Date());
            byte[] buffer = new byte[1204];
            int length = 0;
            int total = 0;
            //URL--->URLConnection-->InputStream
            URLConnection urlConnection = url.openConnection();
            InputStream is = urlConnection.getInputStream();
            //创建可写的输出流
            File path =new File(Environment.getExternalStorageDirectory()+ "/"+localPath + ".jpg");
            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream in = is; FileOutputStream fos = new FileOutputStream(path)) {
                //把读到的is 写到fos之中
                while ((length = in.read(buffer)) != -1) {
                    total += length;
                    System.out.println(total);
                    fos.write(buffer, 0, length);
                }
            }

            //这里就是把生成的图片再添加到相册的util
            MediaStore.Images.Media.insertImage(m_activity.getContentResolver(), path.getAbsolutePath(), localPath, null);
            m_activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+path)));

            // The file is removed only after insertImage has created the gallery entry from it.
            if(path.exists()){
                path.delete();
            }

            s = true;
            // The toast is posted to the UI thread because the long-press handler runs this method
            // on a worker thread.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(m_activity,"保存成功",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!s) m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_activity,"保存失败",Toast.LENGTH_SHORT).show();
            }
        });

        return s;
    }

    /**
     * Reads the platform default user agent: setting the string to null makes getUserAgentString
     * return the default, and the custom string with its app suffix is restored before returning.
     */
    String getUserAgent() {
        String customUa = m_webView.getSettings().getUserAgentString();
        m_webView.getSettings().setUserAgentString(null);
        String defaultUa = m_webView.getSettings().getUserAgentString();
        m_webView.getSettings().setUserAgentString(customUa);
        return  defaultUa;
    }

    /**
     * Rounds dip times density, e.g. 120 dip at density 2.75 gives 330 px.
     */
    public int dip2px(int dip) {
        float scale = m_activity.getResources().getDisplayMetrics().density;
        return Math.round(dip * scale);
    }

    /**
     * Pages whose query has update_input_webview_size=1 are resized by padding the content's
     * bottom by the keyboard height; otherwise the game gets webview_keyboard_show with the height
     * and the padding stays 0. With no URL, neither happens and the padding is reset to 0.
     */
    public void onVirtualKeyboardShown(int height) {

        int padding = 0;
        // WebView.getUrl can return null before anything loads, hence the null check.
        String url = getUrl();
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            String value = uri.getQueryParameter("update_input_webview_size");
            if (value != null && value.equals("1")) {
                Log.d("onVirtualKeyboardShown", "update_input_webview_size");
                padding = height;
            } else {
                NativeInterface.NativeOnAnyCallBack("webview_keyboard_show", "" + height);
            }
        }
        m_webViewContent.setPadding(0, 0, 0, padding);
    }

    /**
     * Notifies the game and removes the keyboard padding, whichever branch onVirtualKeyboardShown
     * took.
     */
    public void onVirtualKeyboardHidden() {
        NativeInterface.NativeOnAnyCallBack("webview_keyboard_hide", "");
        m_webViewContent.setPadding(0, 0, 0, 0);
    }

    /**
     * Page lifecycle hooks: onPageFinished swaps the loading overlay for the page, and
     * shouldOverrideUrlLoading decides which links stay inside the WebView.
     */
    class NeoXWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            setTitle(view.getTitle());

            // Clearing here, on the first load after show, drops the previous session's entries
            // along with the blank page that hide loaded.
            if (m_clearHistory) {
                m_webView.clearHistory();
                m_clearHistory = false;
            }

            if (m_webView != null) {
                m_webView.setVisibility(View.VISIBLE);
            }

            // If the overlay is still visible it stays 300 ms longer over the now-visible page;
            // otherwise it is hidden at once.
            if (m_progressbar.getVisibility() == View.VISIBLE) {
                m_webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (m_progressbar != null) {
                            m_progressbar.setVisibility(View.GONE);
                        }
                    }
                }, 300);
            } else {
                if (m_progressbar != null) {
                    m_progressbar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only http, https and ftp load inside the WebView, and those update m_cur_url. yysp:
            // links go to the game via on_override_url, and any other scheme is offered to
            // external activities. Non-web links always return true, so the WebView never loads
            // them, even when no activity handles them.
            if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("ftp:")) {
                if (url.startsWith("yysp:")) {
                    NativeInterface.NativeCallGameCallback("on_override_url", url);
                    return true;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        m_activity.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            }
            m_cur_url = url;
            return false;
        }
    }

    /**
     * Configures the main WebView: JavaScript, DOM storage and databases, file access, text zoom
     * fixed at 100, wide viewport, an app suffix on the user agent, mixed content in compatibility
     * mode and third-party cookies.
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
        String ua = webView.getSettings().getUserAgentString();
        // The suffix is appended to the default string, and getUserAgent recovers the default by
        // clearing this setting.
        webView.getSettings().setUserAgentString(ua + " app/netease_yys");
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Removes the searchBoxJavaBridge_ interface through reflection; if the method cannot be
        // found or invoked, the exception is logged and setup continues.
        try {
            Method method = webView.getClass().getMethod("removeJavascriptInterface", String.class);
            method.invoke(webView, "searchBoxJavaBridge_");
        } catch (Exception ex) {
            Log.d("NeoXWebView", "This API level do not support `removeJavascriptInterface`");
        }

        webView.setWebViewClient(new NeoXWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // 覆写 openFileChooser 方法以支持上传图片
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
                    capture) {
                // Legacy image picker: any pending callback is answered with null first so it is
                // not left waiting, then the chooser result returns through
                // FILECHOOSER_RESULTCODE.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                m_activity.startActivityForResult(Intent.createChooser(i, "File Chooser")
                        , FILECHOOSER_RESULTCODE);
            }

            // Offers one chooser that combines the camera with a multi-select image picker. A
            // pending callback is answered with null before the new one is stored, and returning
            // true tells the WebView the answer will come later from onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (mUploadMessageForAndroid5 != null) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                }
                mUploadMessageForAndroid5 = filePathCallback;

                // A leftover capture is deleted and a new timestamped name chosen, because
                // onActivityResult treats any existing capture file as a new photo.
                if (m_captureFile.exists()) {
                    m_captureFile.delete();

                    File capturePath = new File(m_pick_root);
                    m_captureFile = new File(capturePath, String.format("webview_capture_%d.png", System.currentTimeMillis()));
                }

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // On API 24 and later the camera gets a content URI from the provider, built with
                // the package name plus a fixed suffix as authority, along with read permission;
                // earlier versions pass a plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    photoURI = G37FileProvider.getUriForFile(m_activity, m_activity.getPackageName() + ".g37provider", m_captureFile);
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }else {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_captureFile));
                }

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                //chooser
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                // The camera intent is an extra initial option in the chooser, while the picker
                // intent is its main target.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                chooserIntent.putExtra(Intent.EXTRA_SUBJECT, "Image");
                m_activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                return true;
            }
        });

        // Feeds the gesture detector and requests focus on down and up so the WebView regains
        // focus when touched; returning false leaves normal touch handling to the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                m_gestureDetector.onTouchEvent(event);

                final int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only images and image links open the save popup; for these hit-test types the
                // extra holds the image URL.
                final WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    final ItemLongClickedPopWindow imgPopAc = new ItemLongClickedPopWindow
                            (m_activity, ItemLongClickedPopWindow.IMAGE_VIEW_POPUPWINDOW, dip2px
                            (120), dip2px(40));
                    // The popup is placed at the last long-press point recorded by the gesture
                    // detector, shifted 40 px down, and is 120x40 dip in size.
                    imgPopAc.showAtLocation(v, Gravity.LEFT | Gravity.TOP, m_downX, m_downY + 40);
                    imgPopAc.getView(R.id.item_longclicked_saveImage).setOnClickListener(new View
                            .OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            imgPopAc.dismiss();
                            // The save runs on a new thread because downloadNet blocks on the
                            // network.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    downloadNet(hitTestResult.getExtra());
                                }
                            }).start();
                        }
                    });

                }
                // Returns false so the WebView's default long-click handling still runs.
                return false;
            }
        });

        return webView;
    }

    /**
     * PopupWindow whose content is chosen by type code; only IMAGE_VIEW_POPUPWINDOW inflates a
     * layout.
     */
    public class ItemLongClickedPopWindow extends PopupWindow {
        public static final int FAVORITES_ITEM_POPUPWINDOW = 0;
        public static final int FAVORITES_VIEW_POPUPWINDOW = 1;
        public static final int HISTORY_ITEM_POPUPWINDOW = 3;
        public static final int HISTORY_VIEW_POPUPWINDOW = 4;
        public static final int IMAGE_VIEW_POPUPWINDOW = 5;
        public static final int ACHOR_VIEW_POPUPWINDOW = 6;
        private Context context;
        private LayoutInflater itemLongClickedPopWindowInflater;
        private int type;
        private View itemLongClickedPopWindowView;

        /**
         * 根据view的type类型初始化pop
         */
        public ItemLongClickedPopWindow(Context context, int type, int width, int height) {
            // initTab runs before setContentView because it creates the view passed there; the
            // window accepts outside touches and takes focus.
            super(context);
            this.context = context;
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
            switch (type) {
                case IMAGE_VIEW_POPUPWINDOW:
                    itemLongClickedPopWindowView = itemLongClickedPopWindowInflater.inflate(R
                            .layout.list_item_longclicked_img, null);
                    break;
                default:
                    break;

            }

        }

        /**
         * Looks up a child of the inflated content by id, such as the save item that the
         * long-press handler wires up.
         */
        public View getView(int resource) {
            return itemLongClickedPopWindowView.findViewById(resource);
        }
    }
}
