/*
 * Sends the guide screen's requests through mModel and turns each reply into view calls or
 * myHandler messages. Each public method takes the current view and returns at once, sending
 * nothing, when it is null. Most then show a loading dialog and pass the model a listener built
 * for that call. On success the listener parses the body with JsonUtils as a list or a
 * single-object reply and treats code 1 as success. It then posts getRows() or getRow() to
 * myHandler under one of the message codes below. Other codes, parse exceptions and transport
 * errors show the server's msg or a fallback text, and some also post a failure code. The
 * fire-and-forget calls only read the body.
 */
package com.sc.arguide.modular.guide.impl;

import android.os.Message;

import com.sc.arguide.base.bean.HttpRespListPo;
import com.sc.arguide.base.bean.HttpRespPo;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.utils.JsonUtils;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.view.BaseView;
import com.sc.arguide.bean.ActivityPo;
import com.sc.arguide.bean.BannerPo;
import com.sc.arguide.bean.CarLocationInfoPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.bean.MarketPo;
import com.sc.arguide.bean.MerchantPo;
import com.sc.arguide.bean.MerchantTypePo;
import com.sc.arguide.modular.guide.GuideContract;

import java.util.Map;

import okhttp3.Response;

/**
 * The message codes run from 1000 to 1015 without gaps; the code that handles myHandler must
 * switch on these same numbers in message.what.
 */
public class GuidePresenterImpl extends GuideContract.GuidePresenter{

	/**handler消息类型：获取市场列表成功*/
	public static final int HANDLER_MESSAGE_GET_MARKET_LIST_SUCCESSED = 1000;
	
	/**handler消息类型：获取市场列表失败*/
	public static final int HANDLER_MESSAGE_GET_MARKET_LIST_FAILLED = 1001;
	
	/**handler消息类型：获取市场详情成功*/
	public static final int HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED = 1002;
	
	/**handler消息类型：获取商户列表成功*/
	public static final int HANDLER_MESSAGE_GET_MERCHANT_LIST_SUCCESSED = 1003;
	
	/**handler消息类型：获取商户列表失败*/
	public static final int HANDLER_MESSAGE_GET_MERCHANT_LIST_FAILLED = 1004;
	
	/**handler消息类型：获取商户分类列表成功*/
	public static final int HANDLER_MESSAGE_GET_MERCHANT_TYPE_LIST_SUCCESSED = 1005;
	
	/**handler消息类型：获取车位定位成功*/
	public static final int HANDLER_MESSAGE_GET_CAR_LOCATION_BY_NUM_SUCCESSED = 1006;
	
	/**handler消息类型：导览搜索成功*/
	public static final int HANDLER_MESSAGE_GUIDE_SEARCH_SUCCESSED = 1007;
	
	/**handler消息类型：获取活动列表成功*/
	public static final int HANDLER_MESSAGE_GET_ACTIVITY_LIST_SUCCESSED = 1008;
	
	/**handler消息类型：获取活动列表失败*/
	public static final int HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED = 1009;

	/**handler消息类型：获取热门目的地列表成功*/
	public static final int HANDLER_MESSAGE_GET_HOT_DESTINATION_LIST_SUCCESSED = 1010;
	
	/**handler消息类型：获取商户列表成功*/
	public static final int HANDLER_MESSAGE_GET_MERCHANT_LIST_BY_MARKET_ID_SUCCESSED = 1011;
	
	/**handler消息类型：获取商户信息成功*/
	public static final int HANDLER_MESSAGE_GET_MERCHANT_INFO_BY_ID_SUCCESSED = 1012;
	
	/**handler消息类型：轮播图加载成功*/
	public static final int HANDLER_MESSAGE_GET_BANNER_SUCCESSED = 1013;
	
	/**handler消息类型：轮播图加载失败*/
	public static final int HANDLER_MESSAE_GET_BANNER_FAILLED = 1014;
	
	/**handler消息类型：上传当前座标成功*/
	public static final int HANDLER_MESSAGE_SAVE_COORDINATES_LOG_SUCCESSED = 1015;
							  	
	/**
	 * Market list load: the dialog is hidden first on every path, and every failure path (non-1
	 * code, exception, transport error) posts 1001, so whoever handles myHandler always gets
	 * either 1000 or 1001.
	 */
	@Override
	public void getMarketList(String url, Map<String, String> params, final Object tag) {
		// Captured once as a final local so the anonymous listener can use it; callbacks report to
		// the view that was current when the request began.
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		// Shown before the request is handed over, so both listener callbacks must hide it; each
		// of them calls hideLoading first.
		baseView.setLoadingMessage("加载中...");
		baseView.showLoading();
		
		mModel.getMarketList(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				baseView.hideLoading();
				try {
					// ResponseBody.string() reads the whole body and closes it, so it can run only
					// once per response; a null body or bad JSON throws and falls into the catch
					// below.
					HttpRespListPo httpRespPo = JsonUtils.fromJsonHaveList(response.body().string(), MarketPo.class);
					// Code 1 is the only success value. For example, code 0 with msg "x" shows "x"
					// and posts 1001; code 0 with an empty msg shows "加载失败..." and also posts
					// 1001.
					if (httpRespPo.getCode() == 1){
						//请求成功
						
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_MARKET_LIST_SUCCESSED;
							// The rows go out as parsed, with no null or empty check, so an empty
							// list still arrives as a success message.
							message.obj = httpRespPo.getRows();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							baseView.showError(httpRespPo.getMsg());
						}else{
							baseView.showError("加载失败...");
						}

						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_MARKET_LIST_FAILLED;
							myHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					baseView.showError("加载失败...");

					if (myHandler != null){
						Message message = new Message();
						message.what = HANDLER_MESSAGE_GET_MARKET_LIST_FAILLED;
						myHandler.sendMessage(message);
					}
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				// Transport failures show the listener's own error text instead of the fallback
				// text.
				baseView.hideLoading();
				baseView.showError(errorMsg);

				if (myHandler != null){
					Message message = new Message();
					message.what = HANDLER_MESSAGE_GET_MARKET_LIST_FAILLED;
					myHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Market detail load: a single object parsed as MarketDetailPo. Only success reaches myHandler
	 * (1002); failures show an error on the view and post no message.
	 */
	@Override
	public void getMarketDetail(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		baseView.setLoadingMessage("加载中...");
		baseView.showLoading();

		mModel.getMarketDetail(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				baseView.hideLoading();
				try {
					// fromJsonNotList parses a single-object reply, so the result is read with
					// getRow() rather than getRows().
					HttpRespPo httpRespPo = JsonUtils.fromJsonNotList(response.body().string(), MarketDetailPo.class);
					if (httpRespPo.getCode() == 1){
						//请求成功

						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED;
							message.obj = httpRespPo.getRow();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							baseView.showError(httpRespPo.getMsg());
						}else{
							baseView.showError("加载失败...");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					baseView.showError("加载失败...");
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				baseView.hideLoading();
				baseView.showError(errorMsg);
			}
		});
	}

	/**
	 * Records a merchant view: there is no loading dialog and no view update, and both the reply
	 * and any transport error are ignored.
	 */
	@Override
	public void seeMerchant(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		mModel.seeMerchant(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				try {
					// The body is read and discarded; with OkHttp this also closes the response.
					response.body().string();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
			}
		});
	}

	@Override
	public void getMerchantList(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		baseView.setLoadingMessage("加载中...");
		baseView.showLoading();

		mModel.getMerchantList(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				baseView.hideLoading();
				try {
					HttpRespListPo httpRespPo = JsonUtils.fromJsonHaveList(response.body().string(), MerchantPo.class);
					if (httpRespPo.getCode() == 1){
						//请求成功
						
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_MERCHANT_LIST_SUCCESSED;
							message.obj = httpRespPo.getRows();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							baseView.showError(httpRespPo.getMsg());
						}else{
							baseView.showError("加载失败...");
						}

						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_MERCHANT_LIST_FAILLED;
							myHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					baseView.showError("加载失败...");

					if (myHandler != null){
						Message message = new Message();
						message.what = HANDLER_MESSAGE_GET_MERCHANT_LIST_FAILLED;
						myHandler.sendMessage(message);
					}
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				baseView.hideLoading();
				baseView.showError(errorMsg);

				if (myHandler != null){
					Message message = new Message();
					message.what = HANDLER_MESSAGE_GET_MERCHANT_LIST_FAILLED;
					myHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Sends end-of-guide feedback with no dialog. The view never hears the outcome, and transport
	 * errors are ignored.
	 */
	@Override
	public void saveGuideEndFeedback(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		mModel.saveGuideEndFeedback(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				try {
					// The reply is only printed to standard output; any exception while reading it
					// is swallowed without a trace.
					String resp = response.body().string();
					System.out.println("resp = " + resp);
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
			}
		});
	}

	/**
	 * isShowLoading controls every view call. When it is false there is no dialog and no error
	 * text, but a code-1 reply still posts 1005. For example, with false and a reply of code 2,
	 * nothing is shown and no message is sent.
	 */
	@Override
	public void getMerchantTypeList(String url, Map<String, String> params, final boolean isShowLoading, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		if (isShowLoading){
			baseView.setLoadingMessage("加载中...");
			baseView.showLoading();
		}

		mModel.getMerchantTypeList(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				// Hidden only when it was shown, which keeps showLoading and hideLoading paired.
				if (isShowLoading){
					baseView.hideLoading();
				}
				try {
					HttpRespListPo httpRespPo = JsonUtils.fromJsonHaveList(response.body().string(), MerchantTypePo.class);
					if (httpRespPo.getCode() == 1){
						//请求成功

						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_MERCHANT_TYPE_LIST_SUCCESSED;
							message.obj = httpRespPo.getRows();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							// In quiet mode a failed reply is dropped entirely: no text, and no
							// failure code exists for this request.
							if (isShowLoading){
								baseView.showError(httpRespPo.getMsg());
							}
						}else{
							if (isShowLoading){
								baseView.showError("加载失败...");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					if (isShowLoading){
						baseView.showError("加载失败...");
					}
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				// Without the dialog, a transport error is silent too.
				if (isShowLoading){
					baseView.hideLoading();
					baseView.showError(errorMsg);
				}
			}
		});
	}

	/**
	 * Car location lookup: a single CarLocationInfoPo is posted under 1006 on success; failures
	 * only show an error on the view.
	 */
	@Override
	public void getCarLocationByCarNum(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		baseView.setLoadingMessage("加载中...");
		baseView.showLoading();
		
		mModel.getCarLocationByCarNum(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				baseView.hideLoading();
				try {
					// Single-object reply, so getRow() carries the location to the handler.
					HttpRespPo httpRespPo = JsonUtils.fromJsonNotList(response.body().string(), CarLocationInfoPo.class);
					if (httpRespPo.getCode() == 1){
						//请求成功
						
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_CAR_LOCATION_BY_NUM_SUCCESSED;
							message.obj = httpRespPo.getRow();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							baseView.showError(httpRespPo.getMsg());
						}else{
							baseView.showError("加载失败...");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					baseView.showError("加载失败...");
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				baseView.hideLoading();
				baseView.showError(errorMsg);
			}
		});
	}

	/**
	 * Guide search: a list of GuideSearchResultPo is posted under 1007 on success. Failures reach
	 * only the view, because no search failure code is defined.
	 */
	@Override
	public void guideSearch(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		baseView.setLoadingMessage("加载中...");
		baseView.showLoading();
		
		mModel.guideSearch(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				baseView.hideLoading();
				try {
					HttpRespListPo httpRespPo = JsonUtils.fromJsonHaveList(response.body().string(), GuideSearchResultPo.class);
					if (httpRespPo.getCode() == 1){
						//请求成功
						
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GUIDE_SEARCH_SUCCESSED;
							message.obj = httpRespPo.getRows();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							baseView.showError(httpRespPo.getMsg());
						}else{
							baseView.showError("加载失败...");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					baseView.showError("加载失败...");
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				baseView.hideLoading();
				baseView.showError(errorMsg);
			}
		});
	}

	/**
	 * Activity list load: same pattern as getMarketList. It posts 1008 with the rows, or 1009 from
	 * every failure path.
	 */
	@Override
	public void getActivityList(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		baseView.setLoadingMessage("加载中...");
		baseView.showLoading();
		
		mModel.getActivityList(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				baseView.hideLoading();
				try {
					HttpRespListPo httpRespPo = JsonUtils.fromJsonHaveList(response.body().string(), ActivityPo.class);
					
					if (httpRespPo.getCode() == 1){
						//请求成功
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_ACTIVITY_LIST_SUCCESSED;
							message.obj = httpRespPo.getRows();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							baseView.showError(httpRespPo.getMsg());
						}else{
							baseView.showError("加载失败...");
						}

						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED;
							myHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					baseView.showError("加载失败...");

					if (myHandler != null){
						Message message = new Message();
						message.what = HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED;
						myHandler.sendMessage(message);
					}
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				baseView.hideLoading();
				baseView.showError(errorMsg);
				
				if (myHandler != null){
					Message message = new Message();
					message.what = HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED;
					myHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Hot destinations load in the background: no dialog and no error text. Non-1 codes,
	 * exceptions and transport errors all end without any message, so only 1010 can ever be
	 * observed.
	 */
	@Override
	public void getHotDestinationList(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		mModel.getHotDestinationList(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				try {
					// Rows are parsed as MerchantTypePo, the same element type used by
					// getMerchantTypeList.
					HttpRespListPo httpRespPo = JsonUtils.fromJsonHaveList(response.body().string(), MerchantTypePo.class);
					
					if (httpRespPo.getCode() == 1){
						//请求成功
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_HOT_DESTINATION_LIST_SUCCESSED;
							message.obj = httpRespPo.getRows();
							myHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
			}
		});
	}

	/**
	 * Merchants by market: the loading text is "处理中...". On code 1 the rows are posted under 1011.
	 */
	@Override
	public void getAllMerchantListByMarketId(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		baseView.setLoadingMessage("处理中...");
		baseView.showLoading();
		
		mModel.getAllMerchantListByMarketId(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				// Unlike most loads here, hideLoading runs inside each branch after the body is
				// read and parsed, so the dialog stays up during parsing; each branch, including
				// the catch, must hide it itself.
				try {
					HttpRespListPo httpRespPo = JsonUtils.fromJsonHaveList(response.body().string(), MerchantPo.class);
					if (httpRespPo.getCode() == 1){
						//请求成功
						baseView.hideLoading();
						
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_MERCHANT_LIST_BY_MARKET_ID_SUCCESSED;
							message.obj = httpRespPo.getRows();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						baseView.hideLoading();
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							baseView.showError(httpRespPo.getMsg());
						}else{
							// The fallback text for this request is "分享失败...", shown both here and
							// in the catch when msg is empty or parsing throws.
							baseView.showError("分享失败...");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					baseView.hideLoading();
					baseView.showError("分享失败...");
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				baseView.hideLoading();
				baseView.showError(errorMsg);
			}
		});
	}

	/**
	 * Merchant info by id: a single MerchantPo is posted under 1012 on code 1; failures only reach
	 * the view.
	 */
	@Override
	public void getMerchantInfoById(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		baseView.setLoadingMessage("加载中...");
		baseView.showLoading();
		
		mModel.getMerchantInfoById(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				// As in getAllMerchantListByMarketId, the dialog is hidden per branch after
				// parsing, not at the top of the callback.
				try {
					HttpRespPo httpRespPo = JsonUtils.fromJsonNotList(response.body().string(), MerchantPo.class);
					if (httpRespPo.getCode() == 1){
						//请求成功
						baseView.hideLoading();
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_MERCHANT_INFO_BY_ID_SUCCESSED;
							message.obj = httpRespPo.getRow();
							myHandler.sendMessage(message);
						}
					}else{
						//请求失败
						baseView.hideLoading();
						if (!StringUtils.isEmpty(httpRespPo.getMsg())){
							baseView.showError(httpRespPo.getMsg());
						}else{
							baseView.showError("加载失败...");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					//内部拦截异常
					baseView.hideLoading();
					baseView.showError("加载失败...");
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				baseView.hideLoading();
				baseView.showError(errorMsg);
			}
		});
	}

	/**
	 * Banner load runs without a dialog or error text. Every outcome reaches myHandler: 1013 with
	 * the rows on code 1, and 1014 for a non-1 code, a parse exception or a transport error.
	 */
	@Override
	public void getBanner(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		mModel.getBanner(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				try {
					HttpRespListPo httpRespPo = JsonUtils.fromJsonHaveList(response.body().string(), BannerPo.class);
					
					if (httpRespPo.getCode() == 1){
						//请求成功
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAGE_GET_BANNER_SUCCESSED;
							message.obj = httpRespPo.getRows();
							myHandler.sendMessage(message);
						}
					}else{
						if (myHandler != null){
							Message message = new Message();
							message.what = HANDLER_MESSAE_GET_BANNER_FAILLED;
							myHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					// The exception is not printed; the failure code is the only trace it leaves.
					if (myHandler != null){
						Message message = new Message();
						message.what = HANDLER_MESSAE_GET_BANNER_FAILLED;
						myHandler.sendMessage(message);
					}
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
				if (myHandler != null){
					Message message = new Message();
					message.what = HANDLER_MESSAE_GET_BANNER_FAILLED;
					myHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Coordinate log upload: no dialog and no error text; transport errors are ignored.
	 */
	@Override
	public void saveCoordinatesLog(String url, Map<String, String> params, final Object tag) {
		final BaseView baseView = getView();
		if (baseView == null){
			return;
		}

		mModel.saveCoordinatesLog(url, params, tag, new HttpRequestListener() {
			
			@Override
			public void onSuccessed(Response response) {
				try {
					// The body is read but not parsed, so 1015 is posted whenever reading
					// succeeds, whatever code the server returned. Only an exception while reading
					// suppresses it.
					response.body().string();
					if (myHandler != null){
						Message message = new Message();
						message.what = HANDLER_MESSAGE_SAVE_COORDINATES_LOG_SUCCESSED;
						myHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrored(String errorMsg) {
			}
		});
	}
}
