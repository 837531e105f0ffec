/*
 * Android screen that searches merchants by name within one market and hands the chosen merchant
 * back to the screen that opened it. loadData reads the market id from the launching intent.
 * Either the search button or the keyboard's search key trims the typed text, hides the keyboard
 * and calls guideSearch, which passes a parameter map and TAG to the presenter. Results come back
 * as a Message in sendDataMessage and fill the list adapter. Tapping a row returns that result
 * with RESULT_OK and closes the screen.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.adapter.GuideSearchAdapter;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：AR导航搜索页
 */
public class GuideSearchActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener {
    /**
     * Tags every request this screen makes, so cancelHttpRequest can hand the same value to the
     * presenter to cancel them.
     */
    private final String TAG = GuideSearchActivity.class.getSimpleName();
    private RelativeLayout rl_search_back;
    private RelativeLayout rl_search;
    private LinearLayout ll_search_right;
    private EditText edt_search;
    private ListView lv_search_conten;

    /**
     * Stays -1 when the intent has no market id; it is sent as text, so 12 becomes "12".
     */
    private int marketId;
    private GuideSearchAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_guide_search;
    }

    @Override
    protected void initView() {
        rl_search_back = findViewById(R.id.rl_search_back);
        rl_search = findViewById(R.id.rl_search);
        ll_search_right = findViewById(R.id.ll_search_right);
        edt_search = findViewById(R.id.edt_search);
        lv_search_conten = findViewById(R.id.lv_search_conten);
        // The adapter is built once here and starts empty; sendDataMessage replaces its contents
        // after each search.
        mAdapter = new GuideSearchAdapter(this);
        lv_search_conten.setAdapter(mAdapter);

        //弹出键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // The field takes focus before showSoftInput is called, so the keyboard opens for this
            // field as soon as the screen appears.
            edt_search.requestFocus();
            inputManager.showSoftInput(edt_search, 0);
        }
    }

    @Override
    protected void bindListener() {
        rl_search_back.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        //键盘搜索监听
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed here; returning false for any
                // other action leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(GuideSearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is trimmed first, so input of only spaces counts as empty and shows
                    // the prompt toast instead of starting a search.
                    if (!TextUtils.isEmpty(edt_search.getText().toString().trim())) {
                        guideSearch(edt_search.getText().toString().trim());
                    } else {
                        ToastUtils.showToast("请输入搜索名称...");
                    }
                    return true;
                }
                return false;
            }
        });
        lv_search_conten.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    // The row's position picks the result object, which is put in the result
                    // intent under the guide-search key before the screen finishes.
                    GuideSearchResultPo item = (GuideSearchResultPo) mAdapter.getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH, item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_search_back:
                finish();
                break;
            // Follows the same steps as the keyboard search action: hide the keyboard, then search
            // on non-empty trimmed text or show the prompt.
            case R.id.rl_search:
                //隐藏键盘
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(GuideSearchActivity.this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (!TextUtils.isEmpty(edt_search.getText().toString().trim())) {
                    guideSearch(edt_search.getText().toString().trim());
                } else {
                    ToastUtils.showToast("请输入搜索名称...");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        marketId = getIntent().getIntExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID,-1);
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            // 搜索结果
            case GuidePresenterImpl.HANDLER_MESSAGE_GUIDE_SEARCH_SUCCESSED:
                // msg.obj is cast directly to the result list that the presenter sends with this
                // message code.
                List<GuideSearchResultPo> list = (List<GuideSearchResultPo>) msg.obj;
                // A null or empty list clears earlier results by passing an empty list and shows a
                // not-found toast; otherwise the new list replaces the old one.
                if (list != null && list.size() != 0) {
                    if (mAdapter == null) {
                        mAdapter = new GuideSearchAdapter(GuideSearchActivity.this);
                    }
                    mAdapter.notifyData(list);
                } else {
                    mAdapter.notifyData(new ArrayList<GuideSearchResultPo>());
                    ToastUtils.showToast("没有找到对应商户...");
                }
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        // Passes this screen's TAG so the presenter can cancel the requests that guideSearch
        // started with the same tag.
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    private void guideSearch(String name) {
        //name：           名称
        //marketId：        商场Id
        //pageIndex：       起始页
        //pageSize:        页面当中的商户数
        Map<String, String> paramMap = new HashMap<>();
        // Every value in the map is a string, so the market id and paging numbers are sent as
        // text.
        paramMap.put("name", name);
        paramMap.put("marketId", String.valueOf(marketId));
        // Only the first page, index 0, is requested, with up to 100 merchants on it.
        paramMap.put("pageIndex", "0");
        paramMap.put("pageSize", "100");
        mPresenter.guideSearch("https://www.merchant-api.example/merchantguide-v1.0/api/business/ex/findByName", paramMap, TAG);

    }
}
