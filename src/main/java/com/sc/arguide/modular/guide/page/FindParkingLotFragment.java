/*
 * Holds a parking-lot screen with text views for unit price, remaining spaces and fee description,
 * plus a save button that routes clicks to onClick; the market id is read from the arguments
 * bundle built by newInstance.
 */
package com.sc.arguide.modular.guide.page;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;

/**
 * @Description: 车场规则
 *
 */
public class FindParkingLotFragment extends BaseMvpFragment<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener {

    private TextView tv_unit_price;
    private TextView tv_remaining_parking_spaces;
    private TextView tv_fee_description;
    private int marketId;

    private RelativeLayout rl_save;

    /**
     * Stores the market id in the arguments bundle, which initData reads back, so instances should
     * be created here.
     */
    public static FindParkingLotFragment newInstance(int marketId){
        FindParkingLotFragment findParkingLotFragment = new FindParkingLotFragment();
        Bundle args = new Bundle();
        args.putInt(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketId);
        findParkingLotFragment.setArguments(args);
        return findParkingLotFragment;
    }

    /**
     * 设置当前布局
     *
     * @return 当前布局
     */
    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_find_parking_lot;
    }

    @Override
    protected void initView() {
        tv_unit_price = view.findViewById(R.id.tv_unit_price);
        tv_remaining_parking_spaces = view.findViewById(R.id.tv_remaining_parking_spaces);
        rl_save = view.findViewById(R.id.rl_save);
        tv_fee_description = view.findViewById(R.id.tv_fee_description);
    }

    @Override
    protected void bindEvent() {
        // Only rl_save gets this fragment as click listener, so it is the only view that reaches
        // onClick.
        rl_save.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // getArguments is non-null only when the fragment was created by newInstance.
        marketId = bundle.getInt(GlobalVarUtil.INTENT_KEY_MARKET_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_save:

                break;
        }
    }

    @Override
    protected void sendDataMessage(Message message) {
        switch (message.what){

        }
    }

    /**
     * 所有view抽离出来的类
     */
    public static class ViewHolder{
        /**
         * Keeps the root view passed in by the caller; the class is static, so it holds no
         * reference to the fragment.
         */
        public View rootView;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }
    }

}
