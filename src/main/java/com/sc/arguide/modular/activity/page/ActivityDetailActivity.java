/*
 * Shows one activity's web page, passed in through the launching Intent, and records a click for
 * it. initView finds the views and configures the WebView. bindListener wires the back button, a
 * WebViewClient that keeps followed links inside the same WebView and cancels pages with SSL
 * errors, and a progress listener that drives the loading indicator. loadData checks the passed
 * ActivityPo and closes the screen when it is unusable; otherwise it loads the page's URL and
 * sends the click report through the presenter. cancelHttpRequest tears the WebView down and nulls
 * the field, which is why the pause and resume hooks check it for null.
 */
package com.sc.arguide.modular.activity.page;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.ActivityPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.activity.impl.ActivityModelImpl;
import com.sc.arguide.modular.activity.impl.ActivityPresenterImpl;

import java.util.HashMap;
import java.util.Map;

public class ActivityDetailActivity extends BaseMvpActivity<ActivityPresenterImpl, ActivityModelImpl> implements View.OnClickListener {

    /**
     * Used as the request tag for the click report and as the tag set on the presenter when
     * cancelling.
     */
    private final String TAG = ActivityDetailActivity.class.getSimpleName();
    private RelativeLayout rl_back;
    private TextView tv_title;
    private WebView wv_content;
    private LinearLayout ll_content;

    /**
     * Set in loadData from the Intent extra; activityClickAdd reads its id, so it runs only after
     * the check in loadData has passed.
     */
    private ActivityPo activityPo;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_activity_detail;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        wv_content = findViewById(R.id.wv_content);
        ll_content = findViewById(R.id.ll_content);
        webviewSetting();
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load on any certificate error rather than going
                // on with the page.
                handler.cancel();
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 shows the loading indicator again, so it stays up until the
                // page reports full progress; for example, 40 shows it and 100 hides it.
                if (newProgress == 100) {
                    hideLoading();
                } else {
                    showLoading();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        activityPo = (ActivityPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_ACTIVITY_INFO);
        // An id of 0 still passes; only a missing extra, a negative id or an empty skip URL closes
        // the screen before anything loads.
        if (activityPo == null || activityPo.getId() < 0 || StringUtils.isEmpty(activityPo.getSkipUrl())) {
            finish();
            return;
        }
        tv_title.setText(activityPo.getName());
        wv_content.loadUrl(activityPo.getSkipUrl());
        // Runs only after the page load has started, so a click is reported each time loadData
        // gets past the check above.
        activityClickAdd();
    }

    @Override
    protected void sendDataMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; clicks from other views fall through with no effect.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        // Tells the presenter which tag's requests to cancel before the WebView is released.
        mPresenter.setCancelHttpRequestTAG(TAG);
        if (wv_content != null) {
            // The page is replaced with empty HTML and its history is cleared, then the view is
            // removed from its parent before destroy(); nulling the field afterwards makes onPause
            // and onResume skip it.
            wv_content.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv_content.clearHistory();
            ((ViewGroup) wv_content.getParent()).removeView(wv_content);
            wv_content.destroy();
            wv_content = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wv_content != null) {
            // Forwards the activity's pause to the WebView; the null check covers the case where
            // cancelHttpRequest has already destroyed it.
            wv_content.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wv_content != null) {
            wv_content.onResume();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webviewSetting() {
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // JavaScript is on for the loaded pages; SINGLE_COLUMN layout together with overview mode
        // and a wide viewport fits the page width to the screen.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置加载进来的页面自适应手机屏幕
        wv_content.getSettings().setLoadWithOverviewMode(true);
        wv_content.getSettings().setUseWideViewPort(true);
        wv_content.getSettings().setJavaScriptEnabled(true);
        //隐藏放大缩小按钮
        wv_content.getSettings().setDisplayZoomControls(false);

    }

    private void activityClickAdd() {
        Map<String, String> params = new HashMap<>();
        // Reports which user opened which activity, with both ids sent as decimal strings.
        params.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        params.put("activityId", String.valueOf(activityPo.getId()));
        mPresenter.activityClickAdd("https://www.merchant-guide.example/merchantguide-v1.0/api/activity/ex/clickAdd", params, TAG);
    }

}
