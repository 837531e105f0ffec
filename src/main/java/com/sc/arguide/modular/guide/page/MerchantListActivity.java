/*
 * Lists the merchants of one market and filters them by floor or by business type, or by a search
 * key. Requests run in a chain: market detail first, which triggers the type-list request and
 * builds the floor grid. The type list then sets up the type grid and requests merchants by type.
 * Each merchant-list reply keeps only shown merchants, displays them and regroups them by floor
 * id. Floor filtering is done locally from that grouping, while type selection and search go back
 * to the server. The floor and type grids share one drop-down panel, and at most one of them is
 * shown at a time.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.bean.MerchantPo;
import com.sc.arguide.bean.MerchantTypePo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.adapter.FloorInMerchantListAdapter;
import com.sc.arguide.modular.guide.adapter.MerchantAdapter;
import com.sc.arguide.modular.guide.adapter.MerchantTypeAdapter;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类的介绍:商户列表页面
 */
public class MerchantListActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener {

    private RelativeLayout rl_back;             //返回
    private EditText edt_search;                //搜索框
    private ListView lv_content;                //商户列表
    private TextView tv_floor;                  //楼层文本
    private ImageView iv_floor_arrow;           //楼层箭头
    private LinearLayout ll_floor;              //楼层区域
    private TextView tv_type;                   //业态文本
    private ImageView iv_type_arrow;            //业态箭头
    private LinearLayout ll_type;               //业态区域
    private GridView gv_floor;                  //楼层类表
    private GridView gv_type;                   //业态列表
    private LinearLayout ll_content_hide;       //隐藏区域
    private LinearLayout ll_floor_and_type;     //楼层和业态区域

    private MerchantAdapter merchantAdapter;                    //商户列表适配器
    private FloorInMerchantListAdapter floorAdapter;            //楼层适配器
    private MerchantTypeAdapter typeAdapter;                    //业态适配器

    /**
     * Current merchants after filtering; the same instance is cleared and refilled on each
     * merchant-list reply, so it is also the list the adapter was last given when no floor filter
     * is active.
     */
    private List<MerchantPo> merchantList;                      //商户数据集合
    /**
     * Maps a floor id to its merchants, rebuilt from merchantList after each merchant-list reply;
     * floor clicks read from it and never query the server.
     */
    private Map<Integer, List<MerchantPo>> merchantListGroup;   //商户数据分组集合
    private MarketDetailPo marketDetailPo;                      //商城详情
    /**
     * Last trimmed search text; it is read only by getMerchantListByKey.
     */
    private String searchKey;                                   //搜索Key
    private final String TAG = MerchantListActivity.class.getSimpleName();
    /**
     * A value of -1 means no floor filter, and only a value above 0 filters; a search or a type
     * change resets it to -1.
     */
    private int selectedFloorId = -1;                           //选中的楼层ID
    /**
     * Stays "" unless the intent supplies a type or setTypeData picks the first type's code; it is
     * sent as the "type" parameter in type queries.
     */
    private String selectedType = "";                           //选中的业态
    /**
     * Defaults to -1 so that a missing intent extra fails the check in loadData and closes the
     * screen.
     */
    private int marketId = -1;                                  //商城ID

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_merchant_list;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        edt_search = findViewById(R.id.edt_search);
        lv_content = findViewById(R.id.lv_content);
        tv_floor = findViewById(R.id.tv_floor);
        iv_floor_arrow = findViewById(R.id.iv_floor_arrow);
        ll_floor = findViewById(R.id.ll_floor);
        tv_type = findViewById(R.id.tv_type);
        iv_type_arrow = findViewById(R.id.iv_type_arrow);
        ll_type = findViewById(R.id.ll_type);
        gv_floor = findViewById(R.id.gv_floor);
        gv_type = findViewById(R.id.gv_type);
        ll_content_hide = findViewById(R.id.ll_content_hide);
        ll_floor_and_type = findViewById(R.id.ll_floor_and_type);

        //初始化列表数据
        merchantAdapter = new MerchantAdapter(mContext);
        // Created once here; every later result reaches it through notifyData.
        lv_content.setAdapter(merchantAdapter);
    }

    @Override
    protected void loadData() {
        //获取传递的参数
        marketId = getIntent().getIntExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, -1);
        // Read only when the extra exists, so selectedType keeps "" otherwise and setTypeData
        // later picks a default.
        if (getIntent().hasExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_TYPE)) {
            selectedType = getIntent().getStringExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_TYPE);
        }
        if (marketId < 0) {
            this.finish();
            return;
        }

        //请求网络数据  获取商城详情
        getMarketDetail();

    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        ll_floor.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        ll_content_hide.setOnClickListener(this);
        //搜索框开始搜索
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed by returning true; other editor actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MerchantListActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    //隐藏楼层和业态
                    gv_floor.setVisibility(View.GONE);
                    gv_type.setVisibility(View.GONE);
                    ll_floor_and_type.setVisibility(View.GONE);
                    // A search closes the panel and clears the floor filter and its highlight, but
                    // it keeps selectedType, and the search request sends only the market and the
                    // name.
                    resetFloorAndTypText();
                    //搜啊商户
                    searchKey = edt_search.getText().toString().trim();
                    if (floorAdapter != null) {
                        selectedFloorId = -1;
                        floorAdapter.updateFloor(selectedFloorId);
                    }
                    //请求网络数据
                    getMerchantListByKey();

                    return true;
                }
                return false;
            }
        });
        //楼层点击事件
        gv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //隐藏楼层和业态
                gv_floor.setVisibility(View.GONE);
                gv_type.setVisibility(View.GONE);
                ll_floor_and_type.setVisibility(View.GONE);
                resetFloorAndTypText();
                //操作
                if (floorAdapter != null) {
                    // Floor adapter items are read as int floor ids. A positive id shows that
                    // floor's group, or an empty list when the floor has no merchants. Any other
                    // id restores the full list. When no merchant list has arrived yet, the group
                    // map is null and the list is left unchanged.
                    selectedFloorId = (int) floorAdapter.getItem(i);
                    floorAdapter.updateFloor(selectedFloorId);
                    //过滤楼层
                    if (selectedFloorId > 0) {
                        if (merchantListGroup != null) {
                            List<MerchantPo> list = merchantListGroup.get(selectedFloorId);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            merchantAdapter.notifyData(list);
                        }
                    } else {
                        merchantAdapter.notifyData(merchantList);
                    }
                }
            }
        });
        //业态点击事件
        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //隐藏楼层和业态
                gv_floor.setVisibility(View.GONE);
                gv_type.setVisibility(View.GONE);
                ll_floor_and_type.setVisibility(View.GONE);
                resetFloorAndTypText();
                //发送网络请求
                if (typeAdapter != null) {
                    // A type item is its String code. Choosing one clears the floor filter and
                    // requests the type list again rather than the merchants directly. That reply
                    // rebuilds the type adapter and then queries merchants for the new
                    // selectedType, so each type change makes two requests.
                    selectedType = (String) typeAdapter.getItem(i);
                    typeAdapter.updateSelectedCode(selectedType);
                    selectedFloorId = -1;
                    if (floorAdapter != null) {
                        floorAdapter.updateFloor(selectedFloorId);
                    }
                    getMerchantTypeList();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                this.finish();
                break;
            case R.id.ll_floor:
                //显示楼层
                if (gv_floor.getVisibility() == View.GONE) {
                    switchTab(0);
                } else {
                    gv_floor.setVisibility(View.GONE);
                    gv_type.setVisibility(View.GONE);
                    ll_floor_and_type.setVisibility(View.GONE);
                    resetFloorAndTypText();
                }
                break;
            case R.id.ll_type:
                //显示业态
                if (gv_type.getVisibility() == View.GONE) {
                    switchTab(1);
                } else {
                    gv_floor.setVisibility(View.GONE);
                    gv_type.setVisibility(View.GONE);
                    ll_floor_and_type.setVisibility(View.GONE);
                    resetFloorAndTypText();
                }
                break;
            case R.id.ll_content_hide:
                //点击隐藏区域
                gv_floor.setVisibility(View.GONE);
                gv_type.setVisibility(View.GONE);
                ll_floor_and_type.setVisibility(View.GONE);
                resetFloorAndTypText();
                break;
        }
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED:
                //商城详情
                getMerchantTypeList();
                //楼层集合
                marketDetailPo = (MarketDetailPo) msg.obj;
                if (marketDetailPo == null || marketDetailPo.getId() < 0) {
                    break;
                }
                List<FloorPlanPo> list = new ArrayList<>();
                // Floors are copied into a new list, and the floor grid gets an empty list when
                // the market has none.
                if (marketDetailPo.getFloorList() != null && marketDetailPo.getFloorList().size() > 0) {
                    list.addAll(marketDetailPo.getFloorList());
                }
                setFloorData(list);
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MERCHANT_TYPE_LIST_SUCCESSED:
                //业态列表
                List<MerchantTypePo> typeList = (List<MerchantTypePo>) msg.obj;
                // A null or empty type list leaves the type grid unset and sends no merchant
                // request.
                if (typeList != null && typeList.size() > 0) {
                    //设置业态数据
                    setTypeData(typeList);
                    //查询商户列表
                    getMerchantListByType();
                }
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MERCHANT_LIST_SUCCESSED:
                //商户列表
                if (merchantList != null) {
                    merchantList.clear();
                } else {
                    merchantList = new ArrayList<>();
                }
                List<MerchantPo> poList = (List<MerchantPo>) msg.obj;
                // An empty reply shows a toast, but the adapter is still refreshed with the
                // cleared list and the floor groups are emptied.
                if (poList != null && poList.size() > 0) {
                    merchantList.addAll(filterData(poList));
                } else {
                    ToastUtils.showToast("暂无更多数据...");
                }
                //加载数据
                merchantAdapter.notifyData(merchantList);

                //创建楼层分组数据
                createMerchantGroup();
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    //根据商城ID 查询商城详情
    private void getMarketDetail() {
        //参数
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(marketId));
        mPresenter.getMarketDetail("https://www.arguide.example/merchantguide-v1.0/api/market/ex/findOne", map, TAG);
    }

    //获取商户列表页得业态列表
    private void getMerchantTypeList() {
        //参数
        Map<String, String> map = new HashMap<>();
        map.put("marketId", String.valueOf(marketId));
        map.put("placeFlag", "1");
        // Types are requested for this market with placeFlag "1"; the reply arrives as the
        // type-list success message.
        mPresenter.getMerchantTypeList("https://www.arguide.example/merchantguide-v1.0/api/business/getTypeList", map, true, TAG);
    }

    //根据业态查询商户列表
    private void getMerchantListByType() {
        //参数
        Map<String, String> map = new HashMap<>();
        map.put("marketId", String.valueOf(marketId));
        // Sends the current selectedType, which setTypeData has just filled when it was empty.
        map.put("type", selectedType);
        map.put("placeFlag", "1");
        mPresenter.getMerchantList("https://www.arguide.example/merchantguide-v1.0/api/business/getBy", map, TAG);
    }

    //根据搜索Key,模糊搜索商户列表
    private void getMerchantListByKey() {
        //参数
        Map<String, String> map = new HashMap<>();
        map.put("marketId", String.valueOf(marketId));
        // An empty key is sent as an empty name rather than being left out of the request.
        if (StringUtils.isEmpty(searchKey)) {
            map.put("name", "");
        } else {
            map.put("name", searchKey);
        }
        mPresenter.getMerchantList("https://www.arguide.example/merchantguide-v1.0/api/business/getBy", map, TAG);
    }

    /**
     * Returns both headers to the gray color and down arrows; every path that closes or switches
     * the panel calls this first.
     */
    private void resetFloorAndTypText() {
        tv_floor.setTextColor(getResources().getColor(R.color.gray2));
        tv_type.setTextColor(getResources().getColor(R.color.gray2));
        ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_arrow_down, iv_floor_arrow);
        ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_arrow_down, iv_type_arrow);
    }

    //switchTab:0 显示楼层数据，1显示业态数据
    private void switchTab(int switchTab) {
        ll_floor_and_type.setVisibility(View.VISIBLE);
        resetFloorAndTypText();
        switch (switchTab) {
            case 0:
                //显示楼层
                gv_type.setVisibility(View.GONE);
                gv_floor.setVisibility(View.VISIBLE);
                tv_floor.setTextColor(getResources().getColor(R.color.main_menu_checked));
                ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_arrow_up, iv_floor_arrow);
                break;
            case 1:
                //显示业态
                gv_floor.setVisibility(View.GONE);
                gv_type.setVisibility(View.VISIBLE);
                tv_type.setTextColor(getResources().getColor(R.color.main_menu_checked));
                ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_arrow_up, iv_type_arrow);
                break;
        }
    }

    //设置楼层数据
    private void setFloorData(List<FloorPlanPo> floorList) {
        // A new adapter is built on each call with the current selectedFloorId as its highlighted
        // floor.
        floorAdapter = new FloorInMerchantListAdapter(mContext, floorList, selectedFloorId);
        gv_floor.setAdapter(floorAdapter);
    }

    //设置业态数据
    private void setTypeData(List<MerchantTypePo> typePoList) {
        //选中的业态
        if (StringUtils.isEmpty(selectedType)) {
            // The caller only reaches this with a non-empty list, so index 0 exists.
            selectedType = typePoList.get(0).getCode();
        }
        typeAdapter = new MerchantTypeAdapter(mContext, typePoList, selectedType);
        gv_type.setAdapter(typeAdapter);
    }

    //只保留isShow=1的商户
    private List<MerchantPo> filterData(List<MerchantPo> dataList) {
        List<MerchantPo> list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            // Only merchants whose isShow equals exactly 1 are kept; isShow values 1, 0 and 2 keep
            // just the first merchant.
            if (dataList.get(i).getIsShow() == 1) {
                list.add(dataList.get(i));
            }
        }
        return list;
    }

    //按楼层ID分组商户
    private void createMerchantGroup() {
        if (merchantListGroup == null) {
            merchantListGroup = new HashMap<>();
        } else {
            merchantListGroup.clear();
        }
        // Merchants on floors 3, 3 and 5 give {3: [first, second], 5: [third]}; the put is
        // repeated for each merchant and simply stores the same list again.
        for (MerchantPo merchantPo : merchantList) {
            int floorId = merchantPo.getFloorId();
            List<MerchantPo> list = merchantListGroup.get(floorId);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(merchantPo);
            merchantListGroup.put(floorId, list);
        }
    }

}
