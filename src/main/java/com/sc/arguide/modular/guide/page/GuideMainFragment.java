/*
 * Shows the guide home page: a paged, searchable list of markets under a banner header, with
 * pull-to-refresh and load-more. The page counter is the shared state: search and refresh reset it
 * to 1, load-more raises it, and sendDataMessage clears the list on page 1, appends on later pages
 * and lowers the counter when a later page fails. When a current location is known, each loaded
 * market gets a distance and the whole list is sorted nearest first before the adapter is
 * refreshed. The banner header stays hidden until either the banner reply or its failure message
 * shows it.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.BannerPo;
import com.sc.arguide.bean.MarketPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.adapter.MarketAdapter;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.modular.main.page.MainActivity;
import com.sc.arguide.utils.LocationUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 导览首页
 *
 */
public class GuideMainFragment extends BaseMvpFragment<GuidePresenterImpl, GuideModelImpl> {

    private ListView lv_content;
    private SmartRefreshLayout refreshLayout;
    private MarketAdapter mAdapter;
    private View headerView;
    private RImageView iv_top;
    /**
     * 1-based page sent as pageIndex; it must match the page being requested, since the reply
     * handlers choose between clearing and appending by its value.
     */
    private int page = 1;
    private List<MarketPo> mList = new ArrayList<>();
    /**
     * Search text sent as tip; kept between requests so that refresh and load-more stay within the
     * current search.
     */
    private String searchKey = "";
    private EditText edt_search;

    /**
     * 设置当前布局
     *
     * @return 当前布局
     */
    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_guide_main;
    }

    @Override
    protected void initView() {
        lv_content = view.findViewById(R.id.lv_content);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        edt_search = view.findViewById(R.id.edt_search);

        createHeadView();
        // The header is added before setAdapter, which ListView requires on older Android
        // releases.
        lv_content.addHeaderView(headerView);

        // 设置适配器
        mList = new ArrayList<>();
        // The adapter gets its data later, through notifyData(mList) after each list reply.
        mAdapter = new MarketAdapter(mContext, mActivity);
        lv_content.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvent() {
        // Header和Footer定义，设置监听事件，进行数据请求
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));

        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a new search from page 1; any other
                // editor action returns false and falls back to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchKey = edt_search.getText().toString().trim();
                    page = 1;
                    getMarketList();
                    return true;
                }
                return false;
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request, and the failure case rolls it back if the request
                // fails.
                page++;
                getMarketList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 but keeps the current searchKey.
                page = 1;
                getMarketList();
            }
        });
    }

    @Override
    protected void initData() {
        getMarketList();
        getBanner();
    }

    @Override
    protected void sendDataMessage(Message message) {
        switch (message.what){
            // 商场列表请求失败
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MARKET_LIST_FAILLED:
                // A failed later page restores the counter so the next load-more asks for the same
                // page again; a failed first page just ends the refresh.
                if(page > 1){
                    refreshLayout.finishLoadMore();
                    page--;
                }else{
                    refreshLayout.finishRefresh();
                }
                break;
            // 商场列表
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MARKET_LIST_SUCCESSED:
                // Page 1 replaces the list and later pages append. Example: with 10 markets shown,
                // a load-more reply of 10 more leaves 20, while a refresh reply of 10 leaves 10.
                if(page == 1){
                    refreshLayout.finishRefresh();
                    if(mList != null){
                        mList.clear();
                    }else{
                        mList = new ArrayList<>();
                    }
                }else{
                    refreshLayout.finishLoadMore();
                }
                List<MarketPo> marketList = (List<MarketPo>) message.obj;
                if(marketList != null && marketList.size() > 0){
                    mList.addAll(marketList);
                    // Distances are computed only when a current position is known; the sort then
                    // reorders the whole list, earlier pages included.
                    if(!StringUtils.isEmpty(GlobalVarUtil.CURRENT_LAT_LNG)){
                        getPeopleAndMarketDistance();
                    }
                }else{
                    // An empty reply still reaches notifyData, so a first page with no markets
                    // shows an empty list.
                    ToastUtils.showToast("暂无更多数据...");
                }
                mAdapter.notifyData(mList);
                break;
            // 广告轮播图
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_BANNER_SUCCESSED:
                // Either banner reply makes the header image visible; the default drawable is used
                // when the list is empty or the request failed.
                iv_top.setVisibility(View.VISIBLE);
                List<BannerPo> bannerPoList = (List<BannerPo>) message.obj;
                if(bannerPoList != null && bannerPoList.size() > 0){
                    ImageUtil.getInstance().showImage(bannerPoList.get(0).getUrl(), iv_top);
                }else{
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_main_banner, iv_top);
                }
                break;
            // 广告轮播图请求失败
            case GuidePresenterImpl.HANDLER_MESSAE_GET_BANNER_FAILLED:
                iv_top.setVisibility(View.VISIBLE);
                ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_main_banner, iv_top);
                break;
        }
    }

    private void getMarketList(){
        Map<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(GlobalVarUtil.PAGE_NUMBER));
        // An empty searchKey sends an empty tip, so the parameter is present on every request;
        // pageSize comes from GlobalVarUtil.PAGE_NUMBER.
        if(StringUtils.isEmpty(searchKey)){
            params.put("tip", "");
        }else{
            params.put("tip", searchKey);
        }
        mPresenter.getMarketList("https://www.guide-service.example/merchantguide-v1.0/api/market/ex/findAll", params, MainActivity.TAG);
    }
    /**
     * 获取广告轮播图
     */
    private void getBanner(){
        Map<String, String> params = new HashMap<>();
        // Requests banners tagged mainBanner; only the first returned URL is displayed.
        params.put("remark", "mainBanner");
        mPresenter.getBanner("https://www.guide-service.example/merchantguide-v1.0/api/file/getBanner", params, MainActivity.TAG);
    }

    private void createHeadView(){
        headerView = View.inflate(mContext, R.layout.layout_fn_guide_main_top, null);
        iv_top = headerView.findViewById(R.id.iv_top);
        // Made visible by the banner reply or its failure message.
        iv_top.setVisibility(View.GONE);
    }

    /**
     * 计算人与商户的距离，并进行排序
     */
    private void getPeopleAndMarketDistance(){
        for (int i = 0; i < mList.size(); i++) {
            // Markets without coordinates get distance 0, so they sort ahead of every located
            // market.
            if(!StringUtils.isEmpty(mList.get(i).getLal())){
                int distance = LocationUtils.getDistance(GlobalVarUtil.CURRENT_LAT_LNG, mList.get(i).getLal());
                mList.get(i).setDistance(distance);
            }else{
                mList.get(i).setDistance(0);
            }
        }
        // 进行排序
        Collections.sort(mList, new Comparator<MarketPo>() {
            @Override
            public int compare(MarketPo o1, MarketPo o2) {
                // Three-way comparison gives ascending distance, and equal distances keep their
                // load order because Collections.sort is stable. Example: distances 1200, 0 and
                // 350 end in the order 0, 350, 1200.
                if(o1.getDistance() > o2.getDistance()){
                    return 1;
                }else if(o1.getDistance() == o2.getDistance()){
                    return 0;
                }else{
                    return -1;
                }
            }
        });

    }
}
