/*
 * Hosts a WebView that opens a fixed mall page, inside the shared footer with tab 3 selected. The
 * back key and the title-bar left button run the same logic. If the page has web history, that
 * history steps back. Otherwise a two-press exit uses a flag held in MyApplication: the first
 * press sets it to 1, shows a toast, and schedules MSG_EXIT two seconds later to reset it to 0. A
 * second press inside that window sets it to 2, finishes, and brings MainActivity forward. When a
 * page finishes loading, its title replaces the title-bar text.
 */
package com.zenbetra.member.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.zenbetra.member.MainActivity;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.fenveto.util.MyLogger;
import com.fenveto.view.FooterView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class MallActivity extends Activity implements View.OnClickListener {

    /**
     * The message code the handler reacts to, ending the two-second exit window.
     */
    private static final int MSG_EXIT = 100;
    private ImageView mLeftBtn;
    private WebView mWebView;
    private TextView mTitleTV;
    /**
     * The start page, loaded once in onCreate; later navigation happens inside the WebView.
     */
    private String mUrl = "http://mp.weixin.qq.com/bizmall/mallshelf?t=mall/list&biz=MzI0MTA1Mzg5NA==&shelf_id=3&showwxpaytitle=1&scene=1&from=groupmessage&isappinstalled=0#wechat_redirect";
    private Context mContext;
    private MyLogger mLog;
    private FooterView mFooterView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        mContext = this;
        this.mLog = MyLogger.getLogger(getLocalClassName());
        mLeftBtn = (ImageView) this.findViewById(R.id.top_btn_left);
        mTitleTV = (TextView) findViewById(R.id.top_title);
        mWebView = (WebView) findViewById(R.id.web);
        mTitleTV.setText(R.string.mall);
        mLeftBtn.setOnClickListener(this);
        mFooterView = (FooterView) findViewById(R.id.footview);
        mFooterView.setActivity(this);
        mFooterView.setCurrentTab(3);
        // JavaScript plus DOM and database storage are switched on so the mall page's scripts can
        // run and keep state.
        WebSettings settings = mWebView.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyChromeClient());
        mWebView.loadUrl(mUrl);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Acts on key release and returns true in both back branches, so the back event never
        // reaches default handling that would just close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                result = true;
            } else {
                // Exiting flag values: 0 is idle, 1 means waiting for the second press, and 2
                // means leaving. Example: a press at 0 s sets 1, and a press at 1.5 s finds 1 and
                // exits. If the second press comes at 3 s, the handler has already reset the flag
                // to 0 at 2 s, so that press starts a new window.
                if (((MyApplication) mContext.getApplicationContext()).getExiting() == 1) {
                    ((MyApplication) mContext.getApplicationContext()).setExiting(2);
                    finish();
                    Intent intent = new Intent(this, MainActivity.class);//返回到主页
                    // CLEAR_TOP removes activities stacked above an existing MainActivity in the
                    // task, instead of adding another copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.nofade, R.anim.nofade);
                } else {
                    ((MyApplication) mContext.getApplicationContext()).setExiting(1);
                    mHandler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
                    Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
                }
                result = true;
            }
        } else {
            // Keys other than back get the default behaviour.
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }


    @Override
    protected void onResume() {
        // Reselects tab 3 each time the screen returns to the foreground, so the footer highlight
        // matches this screen.
        mFooterView.setCurrentTab(3);
        MobclickAgent.onPageStart(getLocalClassName()); // 统计页面
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Mirrors the back-key branch of onKeyUp, so a change to one should be made in the other as
     * well.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_btn_left:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    if (((MyApplication) mContext.getApplicationContext()).getExiting() == 1) {
                        ((MyApplication) mContext.getApplicationContext()).setExiting(2);
                        finish();
                        Intent intent = new Intent(this, MainActivity.class);//返回到主页
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.nofade, R.anim.nofade);
                    } else {
                        ((MyApplication) mContext.getApplicationContext()).setExiting(1);
                        mHandler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
                        Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Built during construction on the main thread, so delayed messages run there and can safely
     * touch the flag alongside the click and key handlers.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_EXIT:
                    ((MyApplication) mContext.getApplicationContext()).setExiting(0);
                    break;
            }
        }
    };

    /**
     * Uses reflection to put a new ZoomButtonsController, with its controls hidden, into WebView's
     * private mZoomButtonsController field. If that field does not exist or cannot be written, the
     * exception is printed and the view is left as it was.
     */
    public void setZoomControlGone(View view) {
        Class classType;
        Field field;
        try {
            classType = WebView.class;
            field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController zoomController = new ZoomButtonsController(view);
            zoomController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, zoomController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }


    class MyWebViewClient extends WebViewClient {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            String title = view.getTitle();
            // Ignores an empty title and one starting with "about:", which is what a blank or
            // unloaded page reports, so the title bar keeps its last real text.
            if (!TextUtils.isEmpty(title) && !title.startsWith("about:")) {
                mTitleTV.setText(title);
            }
            // Allows images from the network once the page has loaded.
            mWebView.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
        }
    }

    class MyChromeClient extends WebChromeClient {
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Logs the alert and confirms it at once. Returning true means no dialog is shown, so the
         * page's alert call returns immediately.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.e("ZZ", "url=" + url + " msg=" + message);
            result.confirm();
            return true;
        }
    }
}
