/*
 * Lets the user find a parked car either by plate number, typed on a custom plate keyboard, or by
 * parking-space number, and then routes to the result. The save click first validates the input in
 * check(), which also picks the mode through isFindByCarNum. A plate search calls the presenter
 * and records the plate in a short search history kept in SharedPreferences; a space search calls
 * the guide search instead. Replies arrive in sendDataMessage: a car location opens a reusable
 * dialog, and both that dialog's button and a space-search hit build a GuideEndPointPo, start
 * RoutePlanActivity and finish the host activity. The market id and detail come from the arguments
 * set by newInstance, and the floor shown in the dialog must be supplied through setCurrentFloor.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.base.utils.SharedPreferencesUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.CarLocationInfoPo;
import com.sc.arguide.bean.GuideEndPointPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.HistoryCarNumPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.dialog.FindCarByNumDialog;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.widget.carnuminput.KeyboardUtil;
import com.sc.arguide.widget.carnuminput.PasswordInputView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * @Description: 找车
 *
 */
public class FindCarFragment extends BaseMvpFragment<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener {

    private RelativeLayout rl_new_energy;
    /**
     * Plate entry view; its length limit is 7 for ordinary plates and 8 once new-energy mode is
     * chosen or an 8-character plate is picked from history.
     */
    private PasswordInputView piv_car_num;
    /**
     * Custom plate keyboard, created lazily on the first touch of piv_car_num and reused
     * afterwards; it stays null until then, which hideKeyboard tolerates.
     */
    private KeyboardUtil keyboardUtil;
    private EditText edt_parking_lot_num;
    private RelativeLayout rl_save;
    /**
     * Loaded history, newest search first after getHistoryCarNumList; the save click edits it in
     * place and writes it back before reloading.
     */
    private List<HistoryCarNumPo> historyCarNumList;
    private LabelsView lable_history;
    /**
     * Set by check() on every call: true only when a plate of at least 7 characters was entered,
     * which makes onClick take the plate path even if a space number is also filled.
     */
    private boolean isFindByCarNum = false;

    private int marketId;
    private MarketDetailPo marketDetailPo;
    /**
     * Floor label passed to the result dialog; stays null unless setCurrentFloor is called before
     * a plate result arrives.
     */
    private String currentFloor;
    /**
     * Created once by createFindCarByNumDialog on the first successful plate lookup and reused for
     * later results.
     */
    private FindCarByNumDialog findCarByNumDialog;

    /**
     * Packs the market id and detail into the arguments bundle; initData reads them back, so the
     * fragment must be built through this method for getArguments to be non-null.
     */
    public static FindCarFragment newInstance(int marketId, MarketDetailPo marketDetailPo){
        FindCarFragment findCarFragment = new FindCarFragment();
        Bundle args = new Bundle();
        args.putInt(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketId);
        args.putSerializable(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
        findCarFragment.setArguments(args);
        return findCarFragment;
    }

    /**
     * 设置当前布局
     *
     * @return 当前布局
     */
    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_find_car;
    }

    @Override
    protected void initView() {
        rl_new_energy = view.findViewById(R.id.rl_new_energy);
        piv_car_num = view.findViewById(R.id.piv_car_num);
        edt_parking_lot_num = view.findViewById(R.id.edt_parking_lot_num);
        rl_save = view.findViewById(R.id.rl_save);
        lable_history = view.findViewById(R.id.lable_history);
        // Input type 0 (TYPE_NULL) stops the system soft keyboard from opening for this view,
        // leaving entry to KeyboardUtil.
        piv_car_num.setInputType(0);
    }

    @Override
    protected void bindEvent() {
        rl_save.setOnClickListener(this);
        rl_new_energy.setOnClickListener(this);
        // 设置标签的选中监听
        lable_history.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // The length limit is set before setText fills the view. Example: an
                // eight-character label raises the limit to 8 and hides the new-energy toggle,
                // while a seven-character label restores 7 and shows the toggle again.
                String carNum = label.getText().toString().trim();
                if(!StringUtils.isEmpty(carNum)){
                    if(carNum.length() > 7){
                        piv_car_num.setMaxLength(8);
                        rl_new_energy.setVisibility(View.GONE);
                    }else{
                        piv_car_num.setMaxLength(7);
                        rl_new_energy.setVisibility(View.VISIBLE);
                    }
                    piv_car_num.setText(carNum);
                }
            }
        });
        edt_parking_lot_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moving focus to the space-number field closes the custom plate keyboard, so only
                // one input method shows at a time.
                if(hasFocus){
                    hideKeyboard();
                }
            }
        });
        piv_car_num.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The system IME has just been dismissed; the custom keyboard is built on the
                // first touch, with hideSoftInputMethod run once at creation, and on later touches
                // it is only shown.
                if (keyboardUtil == null){
                    keyboardUtil = new KeyboardUtil(mActivity, piv_car_num);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                }else {
                    keyboardUtil.showKeyboard();
                }
                // Returning false leaves the touch unconsumed, so the view still gets its normal
                // touch handling.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Requires the bundle from newInstance; the history is loaded here so the labels are
        // filled as soon as data is initialised.
        marketId = bundle.getInt(GlobalVarUtil.INTENT_KEY_MARKET_ID);
        marketDetailPo = (MarketDetailPo) bundle.getSerializable(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL);
        getHistoryCarNumList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 切换新能源模式
            case R.id.rl_new_energy:
                // New-energy mode is one-way here: the toggle hides itself and the limit rises to
                // 8, and the limit only returns to 7 when a shorter history label is picked.
                rl_new_energy.setVisibility(View.GONE);
                piv_car_num.setMaxLength(8);
                break;
            case R.id.rl_save:
                // check() must run first, because it resets and sets isFindByCarNum, which decides
                // the branch below.
                if(check()){
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    hideKeyboard();
                    if(isFindByCarNum){
                        // The lookup request goes out before the history is touched; its result
                        // arrives later through sendDataMessage.
                        getCarLocationByNum(piv_car_num.getText().toString().trim());
                        // 先查询后添加，按照搜索时间排序
                        HistoryCarNumPo historyCarNumPo = new HistoryCarNumPo();
                        historyCarNumPo.setCarNum(piv_car_num.getText().toString().trim());
                        historyCarNumPo.setSearchTime(new Date());

                        // 先判断集合中是否存在该车牌
                        if(historyCarNumList.size() >= 3){
                            int index = -1;
                            for (int i = 0; i < historyCarNumList.size(); i++) {
                                if(historyCarNumList.get(i).getCarNum().equals(historyCarNumPo.getCarNum())){
                                    index = i;
                                    break;
                                }
                            }
                            if(index != -1) {
                                historyCarNumList.remove(index);
                            }else{
                                historyCarNumList.remove(2);
                            }
                        }
                        // Added first, so the deduplication on reload keeps it over an older entry.
                        historyCarNumList.add(0, historyCarNumPo);
                        // The whole list is persisted, then reloaded so that deduplication,
                        // sorting and the labels reflect the new search.
                        SharedPreferencesUtil.getInstance(mContext).saveDataList(GlobalVarUtil.CAR_NUM_HISTORY_KEY, historyCarNumList);
                        getHistoryCarNumList();
                    }else {
                        // Reached only with an empty plate field, since a non-empty plate either
                        // failed check() or set isFindByCarNum.
                        String parkingNum = edt_parking_lot_num.getText().toString().trim();
                        if (!StringUtils.isEmpty(parkingNum)){
                            searchByParkingNum(parkingNum);
                        }else {
                            ToastUtils.showToast("请输入车位号...");
                        }
                    }

                }
                break;
        }
    }

    public void hideKeyboard(){
        if(keyboardUtil != null){
            keyboardUtil.hideKeyboard();
        }
    }

    private boolean check(){
        // The flag is cleared on every call so an earlier plate search cannot carry over. Both
        // fields empty fails; a non-empty plate shorter than 7 characters fails; a plate of 7 or
        // more sets the flag and takes priority over any space number; otherwise only the space
        // number is present and the call succeeds.
        isFindByCarNum = false;
        if(StringUtils.isEmpty(edt_parking_lot_num.getText().toString().trim())
                && StringUtils.isEmpty(piv_car_num.getText().toString().trim())){
            ToastUtils.showToast("请输入车牌或者车位...");
            return false;
        }
        if(!StringUtils.isEmpty(piv_car_num.getText().toString().trim())){
            if(piv_car_num.getText().toString().trim().length() < 7){
                isFindByCarNum = false;
                ToastUtils.showToast("请输入正确的车牌号...");
                return false;
            }
            isFindByCarNum = true;
        }
        return true;
    }

    /**
     * 读取历史搜索的车牌号，去重后按照最新搜索的日期排序
     */
    private void getHistoryCarNumList(){
        historyCarNumList = new ArrayList<>();
        // Reads the list stored under CAR_NUM_HISTORY_KEY, which the save click writes.
        List<HistoryCarNumPo> historyCarNumPoList = SharedPreferencesUtil.getInstance(mContext).getDataList(GlobalVarUtil.CAR_NUM_HISTORY_KEY, HistoryCarNumPo.class);
        // 列表进行去重
        historyCarNumList = removeRepeatHistory(historyCarNumPoList);
        // 对列表进行排序
        Collections.sort(historyCarNumList, new Comparator<HistoryCarNumPo>() {
            @Override
            public int compare(HistoryCarNumPo o1, HistoryCarNumPo o2) {
                return o1.getSearchTime().before(o2.getSearchTime()) ? 1 : -1;
            }
        });
        setLableData();
    }

    private void setLableData(){
        // Each label shows only the plate text, and the label click handler reads that text back
        // rather than the bound object.
        lable_history.setLabels(historyCarNumList, new LabelsView.LabelTextProvider<HistoryCarNumPo>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, HistoryCarNumPo data) {
                return data.getCarNum();
            }
        });
    }

    @NotNull
    private List<HistoryCarNumPo> removeRepeatHistory(List<HistoryCarNumPo> historyCarNumPoList) {
        // 去掉重复的车牌号
        Set<HistoryCarNumPo> treeSet = new TreeSet<>(new Comparator<HistoryCarNumPo>() {
            @Override
            public int compare(HistoryCarNumPo o1, HistoryCarNumPo o2) {
                return o1.getCarNum().equals(o2.getCarNum()) ? 0 : 1;
            }
        });
        treeSet.addAll(historyCarNumPoList);
        List<HistoryCarNumPo> listWithoutRepeate = new ArrayList<>(treeSet); // 新的列表
        return listWithoutRepeate;
    }

    /**
     * 根据车牌号查找车辆的位置
     */
    private void getCarLocationByNum(String plateNo){
        // Market id and plate go as string parameters; sendDataMessage handles the reply under
        // HANDLER_MESSAGE_GET_CAR_LOCATION_BY_NUM_SUCCESSED, with a CarLocationInfoPo as the
        // payload.
        Map<String, String> params = new HashMap<>();
        params.put("marketId", String.valueOf(marketId));
        params.put("plateNo", plateNo);
        mPresenter.getCarLocationByCarNum("https://www.guide-service.example/merchantguide-v1.0/api/parking/ex/getCarLocInfo", params, ParkingLotActivity.TAG);
    }

    private void searchByParkingNum(String parkingNum){
        Map<String, String> params = new HashMap<>();
        // The space number is sent as a name search within the market; the reply is handled under
        // HANDLER_MESSAGE_GUIDE_SEARCH_SUCCESSED.
        params.put("name", parkingNum);
        params.put("marketId", String.valueOf(marketId));
        // Only the first search result is used, so one page of up to 100 is requested.
        params.put("pageIndex", "0");
        params.put("pageSize", "100");
        mPresenter.guideSearch("https://www.guide-service.example/merchantguide-v1.0/api/business/ex/findByName", params, ParkingLotActivity.TAG);
    }

    @Override
    protected void sendDataMessage(Message message) {
        switch (message.what){
            // 根据车牌号查找车辆结果
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_CAR_LOCATION_BY_NUM_SUCCESSED:
                CarLocationInfoPo carLocationInfoPo = (CarLocationInfoPo) message.obj;
                // A reply without a space number counts as not found, so the dialog only opens
                // with a usable destination name.
                if(carLocationInfoPo != null && !StringUtils.isEmpty(carLocationInfoPo.getSpaceNo())){
                    // The dialog is built on the first hit, then refilled with the new data and
                    // the current floor on each later one.
                    if(findCarByNumDialog == null){
                        createFindCarByNumDialog();
                    }
                    findCarByNumDialog.setData(carLocationInfoPo, currentFloor);
                    findCarByNumDialog.show();
                }else{
                    ToastUtils.showToast("无法找到车辆信息...");
                }
                break;
            // 根据车位号搜索结果
            case GuidePresenterImpl.HANDLER_MESSAGE_GUIDE_SEARCH_SUCCESSED:
                List<GuideSearchResultPo> guideSearchResultPoList = (List<GuideSearchResultPo>) message.obj;
                // Only element 0 is used: its name and x, y, z coordinates become the route end
                // point. RoutePlanActivity then starts with the market detail, and the host
                // activity finishes, so going back skips this screen.
                if(guideSearchResultPoList != null && guideSearchResultPoList.size() != 0){
                    GuideEndPointPo guideEndPointPo = new GuideEndPointPo();
                    guideEndPointPo.setDestinationName(guideSearchResultPoList.get(0).getName());
                    guideEndPointPo.setEndX(guideSearchResultPoList.get(0).getxAxis());
                    guideEndPointPo.setEndY(guideSearchResultPoList.get(0).getyAxis());
                    guideEndPointPo.setEndZ(guideSearchResultPoList.get(0).getzAxis());
                    Intent intent = new Intent(mActivity, RoutePlanActivity.class);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, guideEndPointPo);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }else{
                    ToastUtils.showToast("没有找到对应商户...");
                }
                break;
        }
    }

    /**
     * Supplies the floor label shown in the plate result dialog; it only shows there if set before
     * a result arrives.
     */
    public void setCurrentFloor(String currentFloor) {
        this.currentFloor = currentFloor;
    }

    private void createFindCarByNumDialog(){
        findCarByNumDialog = new FindCarByNumDialog(mActivity, R.style.MyDialogStyle, true, true);
        findCarByNumDialog.setOnDialogButtonClickListener(new FindCarByNumDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(CarLocationInfoPo carLocationInfoPo) {
                // Builds the same kind of end point as a space search, named by the car's space
                // number, and passes it with the market detail to RoutePlanActivity before
                // finishing the host activity.
                GuideEndPointPo guideEndPointPo = new GuideEndPointPo();
                guideEndPointPo.setDestinationName(carLocationInfoPo.getSpaceNo());
                guideEndPointPo.setEndX(carLocationInfoPo.getxAxis());
                guideEndPointPo.setEndY(carLocationInfoPo.getyAxis());
                guideEndPointPo.setEndZ(carLocationInfoPo.getzAxis());
                Intent intent = new Intent(mActivity, RoutePlanActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, guideEndPointPo);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });
    }
}
