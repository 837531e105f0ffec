/*
 * Shows an agreement page in a WebView inside an MVP activity. initView configures the web view,
 * loadData picks the title from the intent's agreement type and loads the page, and bindListener
 * installs the back button, a link-handling client and a progress listener that toggles the
 * loading view. cancelHttpRequest tears the web view down, and after that the pause and resume
 * hooks skip it.
 */
package com.sc.arguide.modular.login.page;

import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.http.HttpRequestUtils;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.login.impl.LoginModelImpl;
import com.sc.arguide.modular.login.impl.LoginPresenterImpl;

public class AlreadyReadActivity extends BaseMvpActivity<LoginPresenterImpl, LoginModelImpl> implements View.OnClickListener{

    private RelativeLayout rl_back;
    private WebView wv_content;
    private TextView tv_title;

    /**
     * Defaults to 1; loadData overwrites it from the intent and falls back to 1 again when the
     * extra is missing.
     */
    private int type=1; //1为用户协议

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_already_read;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        wv_content = findViewById(R.id.wv_content);
        tv_title = findViewById(R.id.tv_title);

        webviewSetting();
    }

    @Override
    protected void loadData() {
        type = getIntent().getIntExtra(GlobalVarUtil.INTENT_KEY_AGREEMENT_TYPE,1);
        // Only 1 and 2 set a title; any other value leaves the layout's title text in place. The
        // loaded page does not depend on type.
        if(type == 1){
            tv_title.setText("用户协议");
        }else if(type == 2){
            tv_title.setText("隐私条款");
        }

        wv_content.loadUrl(HttpRequestUtils.serverUrl("https://app.example/user_agreement.html"));
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);

        // setWebViewClient keeps only the last client set. This one, which also cancels the load
        // on any certificate error, supersedes the client from webviewSetting when it is set
        // later.
        wv_content.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the page rather than handing it elsewhere.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });

        wv_content.setWebChromeClient(new WebChromeClient() {
            //判断网页加载的进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //newProgress == 100 网页加载完毕
                if (newProgress == 100) {
                    // Progress below 100 shows the loading view and 100 hides it, so showLoading
                    // may be called many times before a single hide.
                    hideLoading();
                } else {
                    showLoading();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void sendDataMessage(Message msg) {

    }

    @Override
    protected void cancelHttpRequest() {
        if(wv_content != null){
            // The content and history are blanked before the view is detached and destroyed.
            // Setting the field to null then makes the onPause and onResume checks skip the
            // destroyed view.
            wv_content.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv_content.clearHistory();
            ((ViewGroup)wv_content.getParent()).removeView(wv_content);
            wv_content.destroy();
            wv_content = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(wv_content != null){
            wv_content.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(wv_content != null){
            wv_content.onResume();
        }
    }

    /**
     * 系统Webview的基本配置
     */
    private void webviewSetting(){
        wv_content.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // JavaScript is enabled, and the wide viewport together with overview mode fits the page
        // to the screen width.
        WebSettings webSetting = wv_content.getSettings();
        // 设置js可用
        webSetting.setJavaScriptEnabled(true);

        //自适应屏幕
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);
        //不显示webview缩放按钮
        webSetting.setDisplayZoomControls(false);
    }
}
