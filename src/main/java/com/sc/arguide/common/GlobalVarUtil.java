/*
 * Process-wide static values: the current user, the current latitude/longitude and city code as
 * strings, a page size, key strings for stored values, and key strings for passing data between
 * screens. Every field is public static and not final, so any class can read or reassign it at any
 * time, and nothing synchronizes access across threads.
 */
package com.sc.arguide.common;

import com.sc.arguide.bean.UserInfoPo;

public class GlobalVarUtil {

    /**
     * Null until some code assigns it, so readers must handle the null case.
     */
    public static UserInfoPo USER_INFO;

    /**
     * Kept as a single string rather than two numbers, so users must parse it themselves.
     */
    public static String CURRENT_LAT_LNG;

    public static String CURRENT_CITY_CODE;

    /**
     * Starts at 10 and can be reassigned at runtime because it is not final.
     */
    public static int PAGE_NUMBER = 10;

    public static String CAR_NUM_HISTORY_KEY = "car_num_history";

    public static String SAVE_COORDINATES_LOG_UUID_KEY = "save_coordinates_log_uuid";

    /**
     * All INTENT_KEY_ values below are distinct strings, so no two keys collide when stored in the
     * same bundle or map.
     */
    public static String INTENT_KEY_UPDATE_USER_INFO_TYPE = "update_user_info_type";
    public static String INTENT_KEY_AGREEMENT_TYPE = "agreement_type";
    public static String INTENT_KEY_URL_URI = "url_uri";
    public static String INTENT_KEY_MERCHANT_TYPE = "merchant_type";
    public static String INTENT_KEY_MERCHANT_ID = "merchant_id";
    public static String INTENT_KEY_MERCHANT = "merchant";
    public static String INTENT_KEY_GUIDE_SEARCH = "guide_search";
    public static String INTENT_KEY_DESTINATION_NAME = "destination_name";
    public static String INTENT_KEY_CAR_LOCATIONG = "car_location";
    public static String INTENT_KEY_IS_OUTDOOR_TO_INDOOR = "is_outdoor_to_indoor";
    public static String INTENT_KEY_USER_INFO = "user_info";
    public static String INTENT_KEY_MARKET = "market";
    public static String INTENT_KEY_ACTIVITY_INFO = "activity_info";
    public static String INTENT_KEY_MARKET_ID = "market_id";
    public static String INTENT_KEY_MARKET_DETAIL = "market_detail";
    public static String INTENT_KEY_IS_NEED_INTENT_MAINACTIVITY = "is_need_intent_main";
    public static String INTENT_KEY_GUIDE_END_POINT = "guide_end_point";
    public static String INTENT_KEY_IS_FROM_HOT_DESTINATION = "is_from_hot_destination";
    public static String INTENT_KEY_COUPON_STATE = "coupon_state";
    public static String INTENT_KEY_IS_FROM_ROUTE_PLAN = "is_from_route_plan";
    public static String INTENT_KEY_IS_CAR_NUM = "is_car_num";
}
