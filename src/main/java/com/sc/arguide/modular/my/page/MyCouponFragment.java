/*
 * Shows one page-based list of the user's coupons, filtered by a state index given through
 * newInstance. initData reads the index and loads page 1. Pull-to-refresh goes back to page 1 and
 * load-more moves to the next page. The presenter's reply in sendDataMessage either replaces the
 * list (page 1) or appends to it. Replies are filtered before display, and tapping an item's state
 * opens a shared UseCouponDialog with that coupon's title and address.
 */
package com.sc.arguide.modular.my.page;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.MyCouponPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.dialog.UseCouponDialog;
import com.sc.arguide.modular.my.adapter.MyCouponAdapter;
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponFragment extends BaseMvpFragment<MyPresenterImpl, MyModelImpl> implements MyCouponAdapter.OnMyCouponClickListener {

    private ListView lv_content;
    private SmartRefreshLayout refreshLayout;

    private List<MyCouponPo> mList;
    private MyCouponAdapter mAdapter;
    private UseCouponDialog useCouponDialog;

    /**
     * Pages start at 1; a reply arriving while page is 1 is handled as a refresh, and any larger
     * page as a load-more.
     */
    private int page = 1;//页码
    private int state = 0;//0全部 1 未使用  2 已使用  3已过期

    /**
     * Stores the state in the arguments Bundle rather than a field, so initData reads it back
     * through getArguments().
     */
    public static MyCouponFragment newInstance(int state) {
        MyCouponFragment fragment = new MyCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(GlobalVarUtil.INTENT_KEY_COUPON_STATE, state);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initView() {
        lv_content = view.findViewById(R.id.lv_content);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        mList = new ArrayList<>();
        mAdapter = new MyCouponAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(this);
        lv_content.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvent() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));//设置头部
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));//设置底部
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page advances before the request is sent; a failed load rolls it back.
                page++;
                getMyCouponList();

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                getMyCouponList();
            }
        });
    }

    @Override
    protected void initData() {
        state = getArguments().getInt(GlobalVarUtil.INTENT_KEY_COUPON_STATE);
        getMyCouponList();
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            //获取我的优惠券列表
            case MyPresenterImpl.HANDLER_GET_MY_COUPON_LIST_SUCCESSED:
                // Page 1 replaces the list: existing items are cleared before the new ones are
                // added. Later pages append.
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
                List<MyCouponPo> resultList = (List<MyCouponPo>) msg.obj;
                if (resultList != null && resultList.size() > 0) {
                    List<MyCouponPo> list = filterData(resultList);
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                    } else {
                        // Only load-more shows the no-more-data toast; an empty first page just
                        // leaves the list empty.
                        if (page > 1) {
                            ToastUtils.showToast("暂无更多数据...");
                        }
                    }
                } else {
                    if (page > 1) {
                        ToastUtils.showToast("暂无更多数据...");
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            // 请求失败
            case MyPresenterImpl.HANDLER_GET_MY_COUPON_LIST_FAILLED:
                if (page > 1) {
                    refreshLayout.finishLoadMore();
                    // Rolls back the increment from onLoadMore. For example, a failed load of page
                    // 3 leaves page at 2, so the next load-more asks for page 3 again.
                    page--;
                } else {
                    refreshLayout.finishRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position, int purpose) {

    }

    @Override
    public void onStateClick(String address, String title) {
        // The dialog is created on first use and then reused; only its title and address change
        // per click.
        if (useCouponDialog == null) {
            createUseCouponDialog();
        }
        useCouponDialog.setTitle(title);
        useCouponDialog.setUseAddress(address);
        useCouponDialog.show();
    }

    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_my_coupon;
    }

    /**
     * 过滤数据
     */
    private List<MyCouponPo> filterData(List<MyCouponPo> list) {
        // Keeps only entries whose business and coupon are both present with ids above 0. For
        // example, of five entries where one has a null coupon, four are kept. A page where every
        // entry is dropped is handled like an empty page.
        List<MyCouponPo> preList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBusiness() != null && list.get(i).getBusiness().getId() > 0 &&
                    list.get(i).getCoupon() != null && list.get(i).getCoupon().getId() > 0) {
                preList.add(list.get(i));
            }
        }
        return preList;
    }

    /**
     * 获取优惠券列表
     */
    private void getMyCouponList() {
        Map<String, String> map = new HashMap<>();
        map.put("pageIndex", String.valueOf(page));
        map.put("pageSize", String.valueOf(GlobalVarUtil.PAGE_NUMBER));
        // Needs GlobalVarUtil.USER_INFO to be set; the user id goes with every page request.
        map.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));

        // Maps the state index to the server filters. Index 0 sends state -1 and expire -1, 1
        // sends 0 and 1, 2 sends 1 and -1, and 3 sends 0 and 3. Any other index sends neither key.
        if (state == 0) {
            map.put("state", "-1");
            map.put("expire", "-1");
        } else if (state == 1) {
            map.put("state", "0");
            map.put("expire", "1");
        } else if (state == 2) {
            map.put("state", "1");
            map.put("expire", "-1");
        } else if (state == 3) {
            map.put("state", "0");
            map.put("expire", "3");
        }

        // Sent under MyCouponActivity.TAG, the same tag the host activity passes to
        // setCancelHttpRequestTAG.
        mPresenter.getMyCouponList("https://app.example/merchantguide-v1.0/api/mycoupon/ex/findAll", map, MyCouponActivity.TAG);
    }

    /**
     * 创建优惠券显示框
     */
    private void createUseCouponDialog() {
        useCouponDialog = new UseCouponDialog(mActivity, R.style.MyDialogStyle, true, true);
    }
}
