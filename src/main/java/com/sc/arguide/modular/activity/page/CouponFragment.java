/*
 * Shows a paged, searchable coupon list with pull-to-refresh and load-more, and lets a signed-in
 * user claim a coupon. Every load goes through getCouponList, which sends the current page and
 * search key to the presenter. Replies come back as Messages in sendDataMessage, where page 1
 * replaces the list and later pages append to it. page and searchKey are the shared state: refresh
 * and search reset page to 1, load-more raises it, and a failed load-more lowers it again. Tapping
 * an item either claims the coupon or opens the login screen.
 */
package com.sc.arguide.modular.activity.page;

import android.content.Intent;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.CouponRespPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.activity.adapter.CouponAdapter;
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

public class CouponFragment extends BaseMvpFragment<ActivityPresenterImpl, ActivityModelImpl> implements CouponAdapter.OnCouponItemClickListener {

    private RecyclerView rv_content;
    private SmartRefreshLayout refreshLayout;
    private CouponAdapter mAdapter;

    /**
     * 1-based page index sent as pageIndex; sendDataMessage reads it to choose between replacing
     * and appending, so it must still hold the requested page when the reply arrives.
     */
    private int page = 1;
    /**
     * Sent as the tip parameter on every request and changed only through search.
     */
    private String searchKey = "";
    /**
     * Rows kept across pages; the adapter is given this list after each successful load.
     */
    private List<CouponRespPo> mList = new ArrayList<>();

    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_coupon;
    }

    @Override
    protected void initView() {
        rv_content = view.findViewById(R.id.rv_content);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        revyvlerViewSet();
        mList = new ArrayList<>();
        mAdapter = new CouponAdapter(mContext);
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
                // The page is advanced before the request, and a failed load steps it back.
                page++;
                getCouponList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                getCouponList();
            }
        });
    }

    @Override
    protected void initData() {
        getCouponList();
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case ActivityPresenterImpl.HANDLER_MESSAGE_GET_COUPON_LIST_SUCCESSED:
                // Page 1 covers the first load, a refresh and a new search, so earlier rows are
                // dropped before the new ones are added.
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
                List<CouponRespPo> mlistTemp = (List<CouponRespPo>) msg.obj;
                if (mlistTemp != null && mlistTemp.size() > 0) {
                    // Filtering may remove every row, and then nothing is appended. For example,
                    // if page 2 returns 5 rows that all lack a business id, the list stays as it
                    // was and the no-more-data toast shows.
                    List<CouponRespPo> filterList = filterData(mlistTemp);
                    if (filterList != null && filterList.size() > 0) {
                        mList.addAll(filterList);
                    } else if (page != 1) {
                        ToastUtils.showToast("暂无更多数据...");
                    }
                } else if (page != 1) {
                    ToastUtils.showToast("暂无更多数据...");
                }
                // The adapter is notified even when nothing was added, so an empty first page
                // shows an empty list.
                mAdapter.notifyData(mList);
                break;

            case ActivityPresenterImpl.HANDLER_MESSAGE_GET_COUPON_LIST_FAILLED:
                if (page > 1) {
                    refreshLayout.finishLoadMore();
                    // For example, a failed request for page 3 sets page back to 2, so the next
                    // load-more asks for page 3 again.
                    page--;
                } else {
                    // A failed first page drops the old rows, so a later load-more does not add them again.
                    refreshLayout.finishRefresh();
                    mList.clear();
                    mAdapter.notifyData(mList);
                }
                break;

            // A successful claim only shows a toast; the list is not reloaded.
            case ActivityPresenterImpl.HANDLER_MESSAGE_RECEIVE_COUPON_SUCCESSED:
                ToastUtils.showToast("领取成功，请到我的优惠券中查看...");
                break;
        }
    }

    @Override
    public void onItemClick(int position, int id) {
        // A user counts as signed in only when USER_INFO exists and has a positive id; otherwise
        // the login screen opens and no coupon is claimed.
        if (GlobalVarUtil.USER_INFO != null && GlobalVarUtil.USER_INFO.getId() > 0) {
            // 调用接口领取优惠券，成功后到我的优惠券中查看..
            receiveCoupon(id);
        } else {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        }
    }

    /***
     * 设置recycleView属性
     */
    private void revyvlerViewSet() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_content.setLayoutManager(linearLayoutManager);
    }

    private void getCouponList() {
        Map<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(page));
        // The coupon page size is twice PAGE_NUMBER, so it is 20 rows when PAGE_NUMBER is 10,
        // while the activity list uses PAGE_NUMBER itself.
        params.put("pageSize", String.valueOf(GlobalVarUtil.PAGE_NUMBER * 2));
        // tip is always present and is blank when there is no search key.
        if (!StringUtils.isEmpty(searchKey)) {
            params.put("tip", searchKey);
        } else {
            params.put("tip", "");
        }
        mPresenter.getCouponList("https://www.merchant-guide.example/merchantguide-v1.0/api/buscou/ex/findAll", params, MainActivity.TAG);
    }

    /***
     * 过滤获取到的数据
     */
    private List<CouponRespPo> filterData(List<CouponRespPo> mlistTemp) {
        List<CouponRespPo> list = new ArrayList<>();
        for (int i = 0; i < mlistTemp.size(); i++) {
            // A row is kept only when both its business and its coupon are present with ids above
            // 0; for example, a row with a coupon id of 0 or no business is dropped.
            if (mlistTemp.get(i).getBusiness() != null && mlistTemp.get(i).getBusiness().getId() > 0
                    && mlistTemp.get(i).getCoupon() != null && mlistTemp.get(i).getCoupon().getId() > 0) {
                // Kept rows stay in the order the server sent them.
                list.add(mlistTemp.get(i));
            }
        }
        return list;
    }


    private void receiveCoupon(int couponId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(couponId));
        // Reads USER_INFO without a check; onItemClick calls this only after confirming USER_INFO
        // is present with a positive id.
        params.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        mPresenter.receiveCoupon("https://www.merchant-guide.example/merchantguide-v1.0/api/buscou/ex/getCoupon", params, MainActivity.TAG);
    }

    public void search(String search) {
        // Resetting page to 1 makes the reply replace the current rows instead of being appended
        // to them.
        searchKey = search;
        page = 1;
        getCouponList();
    }

}
