/*
 * Shows one merchant's details and lets the user share it or start route planning to it. loadData
 * reads the merchant id from the intent, hides the content and the bottom bar, and asks the
 * presenter for the merchant. Results come back through sendDataMessage, keyed by msg.what. A
 * merchant success fills the views, requests the market detail and reports the view. A
 * market-detail success reveals the bottom bar and stores the market that route planning needs.
 * Every request carries TAG, and cancelHttpRequest hands the same tag to the presenter.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.MyApplication;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.BitmapUtils;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.GuideEndPointPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.bean.MerchantPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.utils.ShareUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类的介绍:商铺详情页面
 */
public class MerchantDetailActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener {

    private RelativeLayout rl_back;             //返回
    private TextView tv_title;                  //标题
    private RImageView iv_merchant_cover;       //商铺封面
    private TextView tv_desc;                   //商铺介绍
    private TextView tv_address;                //商铺位置
    private TextView tv_phone;                  //联系电话
    private RelativeLayout rl_go_to_here;       //到这去
    private RelativeLayout rl_share;            //分享
    private ImageView iv_collection;            //收藏Icon
    private TextView tv_collection;             //收藏
    private RelativeLayout rl_collection;       //收藏
    private ScrollView sv_content;              //内容区域
    private LinearLayout ll_bottom;             //底部按钮

    /**
     * Set only by the merchant-info success message; the go-here and share click handlers read it,
     * so they depend on that message having arrived.
     */
    private MerchantPo merchantPo;
    /**
     * Set by the market-detail success message and passed unchanged to RoutePlanActivity;
     * ll_bottom becomes visible only in that same message case.
     */
    private MarketDetailPo marketDetailPo;                      //商城信息
    /**
     * Tag for every presenter request made here, and the tag used to cancel them.
     */
    private final String TAG = MerchantDetailActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_merchant_detail;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        iv_merchant_cover = findViewById(R.id.iv_merchant_cover);
        tv_desc = findViewById(R.id.tv_desc);
        tv_address = findViewById(R.id.tv_address);
        tv_phone = findViewById(R.id.tv_phone);
        rl_go_to_here = findViewById(R.id.rl_go_to_here);
        rl_share = findViewById(R.id.rl_share);
        iv_collection = findViewById(R.id.iv_collection);
        tv_collection = findViewById(R.id.tv_collection);
        rl_collection = findViewById(R.id.rl_collection);
        sv_content = findViewById(R.id.sv_content);
        ll_bottom = findViewById(R.id.ll_bottom);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        rl_go_to_here.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_collection.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                this.finish();
                break;
            case R.id.rl_collection:
                //判断是否登录
                if (GlobalVarUtil.USER_INFO == null || GlobalVarUtil.USER_INFO.getId() <= 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_IS_NEED_INTENT_MAINACTIVITY, false);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.rl_go_to_here:
                //到这去
                GuideEndPointPo destinationPointPo = new GuideEndPointPo();
                destinationPointPo.setDestinationName(merchantPo.getName());
                destinationPointPo.setEndX(merchantPo.getxAxis());
                destinationPointPo.setEndY(merchantPo.getyAxis());
                destinationPointPo.setEndZ(merchantPo.getzAxis());
                Intent intent = new Intent(this, RoutePlanActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, destinationPointPo);
                startActivity(intent);
                break;
            case R.id.rl_share:
                //分享
                shareMerchant();
                break;
        }
    }

    @Override
    protected void loadData() {
        //获取传递的参数
        String merchantId = getIntent().getStringExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID);
        // A missing or empty id closes the screen before any request is sent.
        if (StringUtils.isEmpty(merchantId)) {
            //商铺ID不存在
            this.finish();
            return;
        }
        //清除定位数据
        MyApplication.getInstance().cleanLocation();

        // Both areas stay hidden until data arrives: bindData reveals sv_content, and the
        // market-detail message reveals ll_bottom.
        sv_content.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);

        //查询商户详情
        getMerchantInfo(merchantId);
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MERCHANT_INFO_BY_ID_SUCCESSED:
                //商戶信息
                merchantPo = (MerchantPo) msg.obj;
                // Only a negative id is rejected, so a merchant with id 0 is still shown.
                if (merchantPo == null || merchantPo.getId() < 0) {
                    //商户信息无效
                    this.finish();
                    return;
                }
                //加载数据
                bindData();

                //获取商城信息
                getMarketDetail(merchantPo.getMarketId());

                //查看商户
                seeMerchant();
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED:
                //商城详情
                ll_bottom.setVisibility(View.VISIBLE);
                marketDetailPo = (MarketDetailPo) msg.obj;

                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        // Cancels by tag, so only requests sent with this activity's TAG are affected.
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    //加载数据：title、商铺封面、商铺介绍、商铺位置、商铺电话、分享
    private void bindData() {
        //可见
        sv_content.setVisibility(View.VISIBLE);

        //商铺封面
        if (!StringUtils.isEmpty(merchantPo.getImageUrl())) {
            ImageUtil.getInstance().showImage(merchantPo.getImageUrl(), iv_merchant_cover);
        } else {
            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_merchant_cover, iv_merchant_cover);
        }
        //标题
        tv_title.setText(merchantPo.getName());
        //商铺位置
        if (!StringUtils.isEmpty(merchantPo.getBusinessNum())) {
            tv_address.setText(merchantPo.getLocation() + merchantPo.getBusinessNum());
        } else {
            tv_address.setText(merchantPo.getLocation());
        }
        //商铺介绍
        tv_desc.setText(merchantPo.getDetail());
        //商铺电话
        tv_phone.setText(merchantPo.getTelephone());
        //分享
        rl_share.setVisibility(View.VISIBLE);
    }

    //根据商户ID 查询商户详情
    private void getMerchantInfo(String merchantID) {
        //参数
        Map<String, String> map = new HashMap<>();
        map.put("id", merchantID);
        // The merchant id is sent as the "id" parameter; the reply arrives as the merchant-info
        // success message.
        mPresenter.getMerchantInfoById("https://www.arguide.example/merchantguide-v1.0/api/business/ex/findOne", map, TAG);
    }

    //根据商城ID 查询商城详情
    private void getMarketDetail(int marketId) {
        //参数
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(marketId));
        mPresenter.getMarketDetail("https://www.arguide.example/merchantguide-v1.0/api/market/ex/findOne", map, TAG);
    }

    //上报查看商户
    private void seeMerchant() {
        //参数
        Map<String, String> map = new HashMap<>();
        // Reports the id of the merchant that was just loaded; the reply is not handled in
        // sendDataMessage.
        map.put("id", String.valueOf(merchantPo.getId()));
        mPresenter.seeMerchant("https://www.arguide.example/merchantguide-v1.0/api/business/ex/updateSearchTime", map, TAG);
    }

    //分享商铺
    private void shareMerchant() {
        // Query carries type=2, the market id and the merchant id; market 5 with merchant 12 gives
        // "type=2&mid=5&mcid=12".
        String link = "http://c.arguide.example/h5/goApp.html?" +
                "type=2" +
                "&mid=" + merchantPo.getMarketId() +
                "&mcid=" + merchantPo.getId();
        // The thumbnail is taken from the rendered cover view; when that yields null, the
        // share-cover resource is used instead, and either bitmap goes through
        // BitmapBytesAppointLength with the same argument 32.
        Bitmap bitmap = BitmapUtils.viewToBitmap(iv_merchant_cover);
        byte[] bytes;
        if (bitmap != null) {
            bytes = BitmapUtils.BitmapBytesAppointLength(bitmap, 32);
        } else {
            bytes = BitmapUtils.BitmapBytesAppointLength(BitmapUtils.getBitmapFormResources(this, R.drawable.icon_share_cover), 32);
        }
        ShareUtils.shareMerchantToWechat(link, bytes, merchantPo.getName(), merchantPo.getDetail());
    }

}
