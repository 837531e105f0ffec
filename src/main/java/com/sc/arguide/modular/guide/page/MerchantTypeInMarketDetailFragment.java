/*
 * Shows a market's merchant types in a grid and, when one is tapped, opens the merchant list
 * filtered by that market and type. The owner supplies the list and the market id through setData.
 * initView wraps whatever list mList references at that moment in the adapter. The click handler
 * in bindEvent reads the tapped adapter item together with the stored marketId.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.bean.MerchantTypePo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.adapter.MerchantTypeInMarketDetailAdapter;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class MerchantTypeInMarketDetailFragment extends BaseMvpFragment<GuidePresenterImpl,GuideModelImpl> {

    private GridView gv_type;
    private MerchantTypeInMarketDetailAdapter mAdapter;
    private List<MerchantTypePo> mList = new ArrayList<>();

    /**
     * Stays -1 until setData supplies a market id, so a tap before that sends -1 as the market id
     * extra.
     */
    private int marketId = -1;

    public static MerchantTypeInMarketDetailFragment newInstance(){
        MerchantTypeInMarketDetailFragment fragment = new MerchantTypeInMarketDetailFragment();
        return fragment;
    }


    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_merchant_type_in_market_detail;
    }

    @Override
    protected void initView() {
        gv_type = view.findViewById(R.id.gv_type);
        mAdapter = new MerchantTypeInMarketDetailAdapter(mContext,mList);
        gv_type.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvent() {
        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if(mAdapter!=null){
                    // The item at the tapped position is read as a String, and that value becomes
                    // the merchant type extra for MerchantListActivity.
                    String type = (String) mAdapter.getItem(position);
                    Intent intent = new Intent(mContext,MerchantListActivity.class);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID,marketId);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_TYPE,type);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void sendDataMessage(Message msg) {

    }

    /**
     * Stores the list reference and market id without refreshing the grid; the adapter only
     * receives mList when initView runs.
     */
    public void setData(List<MerchantTypePo> list,int m_id){
        mList = list;
        marketId = m_id;
    }
}
