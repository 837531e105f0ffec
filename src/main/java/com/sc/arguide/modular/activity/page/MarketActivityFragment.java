/*
 * Shows a paged, searchable list of mall activities with pull-to-refresh and load-more, and
 * switches to an empty-state view when no rows remain. getActivityList sends the current page and
 * search key to the presenter. Replies arrive as Messages in sendDataMessage, where page 1
 * replaces the rows and later pages append. Refresh and search reset page to 1, load-more raises
 * it, and a failed load-more lowers it. Tapping an item opens ActivityDetailActivity with the
 * chosen ActivityPo for a signed-in user, or the login screen otherwise.
 */
package com.sc.arguide.modular.activity.page;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.ActivityPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.activity.adapter.MarketActivityAdapter;
import com.sc.arguide.modular.activity.impl.ActivityModelImpl;
import com.sc.arguide.modular.activity.impl.ActivityPresenterImpl;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.modular.main.page.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketActivityFragment extends BaseMvpFragment<ActivityPresenterImpl, ActivityModelImpl> implements MarketActivityAdapter.OnActivityItemClickListener {

    private RecyclerView rv_content;
    private SmartRefreshLayout refreshLayout;
    /**
     * ll_have_content and rl_not_content are shown one at a time: the list container when rows
     * exist, the empty-state layout otherwise.
     */
    private LinearLayout ll_have_content;
    private RelativeLayout rl_not_content;

    private MarketActivityAdapter mAdapter;

    /**
     * 1-based page index; sendDataMessage uses it to choose between replacing and appending, so it
     * must still match the requested page when the reply arrives.
     */
    private int page = 1;

    /**
     * Rows kept across pages; unlike the coupon list, the server's rows are appended without
     * filtering.
     */
    private List<ActivityPo> mList = new ArrayList<>();

    private String searchKey = "";

    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_market_activity;
    }

    @Override
    protected void initView() {
        rv_content = view.findViewById(R.id.rv_content);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        ll_have_content = view.findViewById(R.id.ll_have_content);
        rl_not_content = view.findViewById(R.id.rl_not_content);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_content.setLayoutManager(manager);
        mList = new ArrayList<>();
        mAdapter = new MarketActivityAdapter(mContext);
        mAdapter.setOnItemClickListener(this);
        rv_content.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvent() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request; a failed load steps it back.
                page++;
                getActivityList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                getActivityList();
            }
        });
    }

    @Override
    protected void initData() {
        getActivityList();
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case ActivityPresenterImpl.HANDLER_MESSAGE_GET_ACTIVITY_LIST_SUCCESSED:
                // Page 1 covers the first load, a refresh and a new search, so old rows are
                // cleared before the new ones are added.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                    if (mList != null) {
                        mList.clear();
                    } else {
                        mList = new ArrayList<>();
                    }
                } else {
                    refreshLayout.finishLoadMore();
                }
                List<ActivityPo> mlistTamp = (List<ActivityPo>) msg.obj;
                if (mlistTamp != null && mlistTamp.size() > 0) {
                    mList.addAll(mlistTamp);
                } else if (page != 1) {
                    ToastUtils.showToast("暂无更多数据...");
                }
                // The layout shown is chosen from the whole list built up so far, not just this
                // reply; for example, an empty page 2 after a full page 1 still shows the list.
                if (mList != null && mList.size() > 0) {
                    ll_have_content.setVisibility(View.VISIBLE);
                    rl_not_content.setVisibility(View.GONE);
                    mAdapter.notifyData(mList);
                } else {
                    ll_have_content.setVisibility(View.GONE);
                    rl_not_content.setVisibility(View.VISIBLE);
                }
                break;

            case ActivityPresenterImpl.HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED:
                if (page > 1) {
                    refreshLayout.finishLoadMore();
                    // For example, a failed request for page 4 sets page back to 3, so the next
                    // load-more asks for page 4 again.
                    page--;
                } else {
                    // A failed first page drops the old rows, so a later load-more does not add them again.
                    refreshLayout.finishRefresh();
                    mList.clear();
                    mAdapter.notifyData(mList);
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position, ActivityPo activityPo) {
        // Uses the same sign-in test as the coupon list, USER_INFO present with a positive id;
        // ActivityDetailActivity relies on this, since it reads USER_INFO's id for its click
        // report.
        if (GlobalVarUtil.USER_INFO != null && GlobalVarUtil.USER_INFO.getId() > 0) {
            Intent intent = new Intent(mContext, ActivityDetailActivity.class);
            // The ActivityPo goes in under INTENT_KEY_ACTIVITY_INFO, the key
            // ActivityDetailActivity uses to read it back as a Serializable extra.
            intent.putExtra(GlobalVarUtil.INTENT_KEY_ACTIVITY_INFO, activityPo);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        }
    }

    private void getActivityList() {
        Map<String, String> params = new HashMap<>();
        // pageSize here is PAGE_NUMBER, half the coupon list's page size.
        params.put("pageSize", String.valueOf(GlobalVarUtil.PAGE_NUMBER));
        params.put("pageIndex", String.valueOf(page));
        // tip is always sent and is blank when there is no search key.
        if (!StringUtils.isEmpty(searchKey)) {
            params.put("tip", searchKey);
        } else {
            params.put("tip", "");
        }
        mPresenter.getActivityList("https://www.merchant-guide.example/merchantguide-v1.0/api/activity/ex/findList", params, MainActivity.TAG);
    }

    public void search(String search) {
        // Setting page to 1 makes the reply replace the current rows with the search results.
        searchKey = search;
        page = 1;
        getActivityList();
    }

}
