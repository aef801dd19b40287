/*
 * Shows a titled WebView page and closes itself when navigation reaches certain payment-result or
 * exit URLs. An optional listener is placed in the static webViewListener before the activity
 * starts. It gets onOpen once the page starts loading, then exactly one of onSuccess (on the
 * success URL) or onClose (on destroy), because successPage clears the field before onDestroy
 * runs. Only callers that set a listener get the close button.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentenix.sdk.common.activity.AndroidBug5497Workaround;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProtocolActivity extends Activity {
    /**
     * Static so the caller can set it before startActivity. It holds one listener at a time, so a
     * second page opened with a listener replaces the first one's.
     */
    public static IShowWebViewListener webViewListener;
    private String title;
    private String url;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_layout_protocol_webview"));
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        this.url = intent.getStringExtra("url");
        // initWebView runs before initTitle, so the listener's onOpen fires before the close
        // button's visibility is decided from the same field.
        initWebView();
        initTitle();
        // 注册工具类
        AndroidBug5497Workaround.assistActivity(this);
    }

    private void initWebView() {
        this.webview = (WebView) ResourceUtils.getView(this, "R.id.ug_protocol_content");
        WebSettings webSettings = this.webview.getSettings();
        //支持JS
        //noinspection SetJavaScriptEnabled
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        //缩放
        webSettings.setSupportZoom(true);
        //缩放控件 ：显示
        webSettings.setBuiltInZoomControls(true);
        //缩放至屏幕大小
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        //缩放操作
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        //true表示支持加载网页的头部和尾部
        webSettings.setLoadWithOverviewMode(true);
        // Every navigation is checked. If the decoded URL starts with the fixed success prefix and
        // has the same host as the raw URL, loading stops and the success path runs. If the
        // decoded URL otherwise contains the pay-result path, it keeps loading and the page closes
        // 5000 ms later. For example, a pay-result URL with a different payType shows its page for
        // five seconds, then closes without onSuccess.
        this.webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("UGSDK", "shouldOverrideUrlLoading: " + url);
                try {
                    String urlString = URLDecoder.decode(url, "UTF-8");
                    String matchString = "https://www.play-portal.example/mobile/#/pay-result?payType=pagsmile";
                    String matchHost = Uri.parse(matchString).getHost();
                    if (urlString.startsWith(matchString) && matchHost != null
                            && matchHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        view.stopLoading();
                        successPage();
                        return true; // 不执行默认操作
                    } else {
                        String matchString2 = "https://www.play-portal.example/mobile/#/pay-result";
                        if (urlString.indexOf(matchString2) != -1) {
                            try {
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        finishPage();
                                        timer.cancel();
                                    }}, 5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached when neither payment rule matched or decoding failed. These two fixed
                // URLs are matched on the raw, undecoded text, and the page closes without loading
                // them.
                String match1 = "https://play.google.com/store/apps/details?id=com.zentenix.ohs";
                String match2 = "https://webhookint.hooks-service.example/test";
                if (url.indexOf(match1) != -1 || url.indexOf(match2) != -1) {
                    view.stopLoading();
                    finishPage();
                    return true;
                }
                // Any other URL is left for the WebView to load itself.
                return false;
            }
        });
        this.webview.setWebChromeClient(new WebChromeClient());
        this.webview.loadUrl(this.url);
        // When a language is set, the SDK language is reapplied to the activity after loadUrl; an
        // empty language keeps the current locale.
        if (!TextUtils.isEmpty(SDKManager.getInstance().getCurrentLanguage())) {
            SDKManager.getInstance().setLanguage(this, new Locale(SDKManager.getInstance().getCurrentLanguage()));
        }
        if (webViewListener != null) {
            webViewListener.onOpen();
        }
    }

    /**
     * Reports onClose only if no success was reported, since successPage has already cleared the
     * listener in that case. The field is then cleared so a later page does not notify this
     * caller.
     */
    @Override
    public void onDestroy() {
        if (webViewListener != null) {
            webViewListener.onClose();
            webViewListener = null;
        }
        super.onDestroy();
        this.webview.destroy();
    }

    /**
     * Back steps through the WebView's own history first and closes the page only when there is
     * nothing left to go back to.
     */
    private void initTitle() {
        TextView title = (TextView) ResourceUtils.getView(this, "R.id.ug_protocol_title");
        title.setText(this.title);
        LinearLayout back = (LinearLayout) ResourceUtils.getView(this, "R.id.ug_p_back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finishPage();
                }
            }
        });
        LinearLayout close = (LinearLayout) ResourceUtils.getView(this, "R.id.ug_p_close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
        if (webViewListener == null) {
            // 只有设置了监听的来源才显示关闭按钮，默认情况下不显示
            close.setVisibility(View.GONE);
        }
    }

    private void finishPage() {
        finish();
    }

    /**
     * Clears the listener after onSuccess so onDestroy does not also call onClose.
     */
    private void successPage() {
        if (webViewListener != null) {
            webViewListener.onSuccess();
            webViewListener = null;
        }
        finish();
    }

    /*
        功能描述：跳转到webview
     */
    public static void showProtocol(Activity activity, String title, String url) {
        // Opens the page without touching webViewListener, so the close button shows only if a
        // listener is still set from earlier.
        try {
            Intent intent = new Intent(activity, ProtocolActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        功能描述：跳转到webview + 监听webview返回
     */
    public static void showProtocolListener(Activity activity, String title, String url, IShowWebViewListener listener) {
        try {
            // Set before startActivity so the new activity finds it in onCreate.
            webViewListener = listener;
            Intent intent = new Intent(activity, ProtocolActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // 打开webview
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IShowWebViewListener {
        void onOpen();

        void onSuccess();

        void onClose();
    }
}
