/*
 * Endpoint address strings. Most are built by appending a path to BASE_URL; the others are full
 * addresses on a separate GIS host for ArcGIS REST feature, routing and query services, plus a
 * standalone agreement page and a share page. All are static final, so they cannot be reassigned
 * at runtime.
 */
package com.sc.arguide.common;

public class URLContract {
    /**
     * Ends with a slash, so every appended path starts without one; LOGIN_URL, for example, is
     * BASE_URL followed by user/ex/login.
     */
    public static final String BASE_URL = "https://www.arguide.example/merchantguide-v1.0/api/";

    public static final String GET_VERIFICATION_CODE_URL = BASE_URL + "code/ex/getCode";

    public static final String CHECK_VERIFICATION_CODE_URL = BASE_URL + "user/ex/check";

    public static final String REGISTER_URL = BASE_URL + "user/ex/register";

    public static final String FORGET_PASSWORD_URL = BASE_URL + "user/ex/forgetPwd";

    public static final String UPDATE_PASSWORD_URL = BASE_URL + "user/ex/updatePwd";

    public static final String UPDATE_PHONE_URL = BASE_URL + "user/ex/updatePhone";

    public static final String LOGIN_URL = BASE_URL + "user/ex/login";

    public static final String GET_USER_INFO_BY_ID = BASE_URL + "user/ex/findOne";

    public static final String UPDATE_USER_INFO_URL = BASE_URL + "user/ex/update";

    public static final String UPDATE_USER_COVER_URL = BASE_URL + "user/ex/updateHead";

    /**
     * A full page address, not built from BASE_URL.
     */
    public static final String USER_AFREEMENT_URL = "https://www.arguide.example/user_agreement.html";

    public static final String GET_MARKET_LIST_URL = BASE_URL + "market/ex/findAll";

    public static final String GET_MARKET_DETAIL_ULR = BASE_URL + "market/ex/findOne";

    public static final String GET_MERCHANT_TYPE_LIST_URL = BASE_URL + "business/getTypeList";

    public static final String GET_MERCHANT_LIST_URL = BASE_URL + "business/getBy";

    public static final String GET_MERCHANT_INFO_BY_ID_URL = BASE_URL + "business/ex/findOne";

    /**
     * Follows ArcGIS REST layout: FeatureServer/0 is layer 0 of a feature service, NAServer/Route
     * is a network route solver, and MapServer/8/query queries layer 8.
     */
    public static final String FEATURE_SERVER_URL = "https://gis.arguide.example/arcgis/rest/services/guide/poi_featureservice/FeatureServer/0";

    public static final String ROUTE_PLAN_URL = "https://gis.arguide.example/arcgis/rest/services/guide/route_network/NAServer/Route";

    public static final String SEARCH_URL = "https://gis.arguide.example/arcgis/rest/services/guide/route_network/MapServer/8/query";

    public static final String SAVE_COORDINATES_LOG_URL = BASE_URL + "coordinatesLog/ex/insertCoordinatesLog";

    public static final String SAVE_FEEDBACK_URL = BASE_URL + "helpfeedback/ex/insert";

    public static final String GUIDE_SEARCH_URL = BASE_URL + "business/ex/findByName";

    public static final String APP_CHECK_UPDATE_URL = BASE_URL + "apptype/ex/getNew";

    public static final String SEE_MERCHANT_URL = BASE_URL + "business/ex/updateSearchTime";

    public static final String GET_CAR_LOCATION_BY_CAR_NUM_URL = BASE_URL + "parking/ex/getCarLocInfo";

    public static final String GET_ACTIVITY_LIST_URL = BASE_URL + "activity/ex/findList";

    public static final String ACTIVITY_CLIKC_ADD_URL = BASE_URL + "activity/ex/clickAdd";

    public static final String GET_COUPON_LIST_URL = BASE_URL + "buscou/ex/findAll";

    public static final String GET_MY_COUPON_LIST_URL = BASE_URL + "mycoupon/ex/findAll";

    public static final String RECEIVE_COUPON_URL = BASE_URL + "buscou/ex/getCoupon";

    /**
     * Built independently of BASE_URL, on a different host.
     */
    public static final String SHARE_LOCATION_URL_HEAD = "http://c.arguide.example/h5/goApp.html";

    public static final String SAVE_GUIDE_END_FEEDBACK = BASE_URL + "feedback/ex/insertFeedback";

    public static final String GET_BANNER_URL = BASE_URL + "file/getBanner";
}
