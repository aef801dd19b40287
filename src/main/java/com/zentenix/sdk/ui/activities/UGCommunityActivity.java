/*
 * Shows the community web page, reusing the WebView preloaded by UGWebView when one exists and
 * building a fresh one otherwise. showCommunity Base64-encodes app, user, role and language fields
 * into one params query value and starts this activity with the resulting URL. While shown, a
 * cached view runs on this activity's context and goes back to the application context on destroy,
 * so it survives for the next opening. A view built here is destroyed instead.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.UGWebView;

// 社区页面：显示预加载的社区 WebView
public class UGCommunityActivity extends Activity {
    private WebView webView;
    /**
     * True when the view came from the UGWebView cache; onDestroy uses it to choose between
     * keeping the view and destroying it.
     */
    private boolean cached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_layout_community"));
        String url = getIntent().getStringExtra("url");

        webView = UGWebView.getInstance().getmCachedWebView();
        cached = webView != null;
        if (cached) {
            // the preloaded view was built on a MutableContextWrapper of the application
            ((MutableContextWrapper) webView.getContext()).setBaseContext(this);
            // A view can have only one parent, so the cached view is detached from its previous
            // layout before it is added to the content frame.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        } else {
            webView = new WebView(this);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A cached view already showing this URL is not reloaded, so the preloaded page and its
        // state are kept.
        if (!url.equals(webView.getUrl())) {
            webView.loadUrl(url);
        }
        FrameLayout content = (FrameLayout) ResourceUtils.getView(this, "R.id.ug_community_content");
        content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ResourceUtils.getView(this, "R.id.ug_community_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back walks the web history first and closes the screen only when there is no earlier
            // page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        // The view was removed from the layout just above, so a cached view starts with no parent
        // the next time it is shown.
        if (cached) {
            // kept for the next opening, without holding on to this activity
            ((MutableContextWrapper) webView.getContext()).setBaseContext(getApplicationContext());
        } else {
            webView.destroy();
        }
        super.onDestroy();
    }

    /*
        功能描述：打开社区。communityUrl 为空时使用服务器配置的社区地址，并带上角色参数
     */
    public static void showCommunity(Activity activity, UGRoleData roleData, String communityUrl) {
        // An empty or null communityUrl falls back to the community URL from the server config.
        String baseUrl = TextUtils.isEmpty(communityUrl) ? GlobalConfig.getInstance().getConfigCommunityUrl() : communityUrl;
        String lang = "";
        if (!TextUtils.isEmpty(SDKManager.getInstance().getCurrentLanguage())) {
            lang = SDKManager.getInstance().getCurrentLanguage();
        }
        UGUser ugUser = SDKManager.getInstance().getLoginedUser();
        // Every value goes through %s, so a null role field appears as the text "null" inside the
        // encoded params.
        String params = String.format("appid=%s&deviceOS=android&ip=%s&uid=%s&roleid=%s&roleName=%s&serverid=%s&serverName=%s&vipLevel=%s&language=%s&version=%s", GlobalConfig.getInstance().getAppID(), "", ugUser.getUid(), roleData.getRoleID(), roleData.getRoleName(), roleData.getServerID(), roleData.getServerName(), roleData.getVip(), lang, GlobalConfig.getInstance().getLocalSDKVersionName());
        String encodeParams = Base64.encode(params);
        String url;
        // Appends with & when the base URL already has a query and starts one with ? otherwise;
        // e.g. "page?x=1" becomes "page?x=1&params=…" and "page" becomes "page?params=…".
        if (baseUrl.contains("?")) {
            url = baseUrl + String.format("&params=%s", encodeParams);
        } else {
            url = baseUrl + String.format("?params=%s", encodeParams);
        }
        Log.d("UGSDK", "showCommunity url:" + url);
        Intent intent = new Intent(activity, UGCommunityActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /*
        功能描述：用外部应用（Google Play）打开链接
     */
    public static void showGooglePlayStore(Activity activity, String url) {
        try {
            // ACTION_VIEW lets the system choose the app that opens the link; any failure, such as
            // no app to handle it, is only printed and the caller gets no signal.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
