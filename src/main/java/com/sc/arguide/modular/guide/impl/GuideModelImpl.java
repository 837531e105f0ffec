/*
 * Supplies the guide model's network calls by passing each request's url, params, tag and listener
 * unchanged to HttpRequestUtils, so replies and errors come back only through the listener the
 * caller supplied. The methods differ only in which helper they choose. Market list and detail,
 * merchant list and info, car location, search, activity list, hot destination list and merchants
 * by market use getData. Merchant views, end feedback, merchant type list, banner and coordinate
 * log use postFormData. No fields are kept, so calls share no state and can be made in any order.
 */
package com.sc.arguide.modular.guide.impl;

import com.sc.arguide.base.http.HttpRequestUtils;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.modular.guide.GuideContract;

import java.util.Map;

public class GuideModelImpl implements GuideContract.GuideModel{
	
	@Override
	public void getMarketList(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		// Arguments pass straight through; the tag is kept only so HttpRequestUtils can associate
		// it with the request.
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void getMarketDetail(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void seeMerchant(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		// One of the form-posting calls: params travel through postFormData rather than getData.
		HttpRequestUtils.postFormData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void getMerchantList(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void saveGuideEndFeedback(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.postFormData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void getMerchantTypeList(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		// Merchant types are fetched through postFormData, although the other list lookups here
		// use getData.
		HttpRequestUtils.postFormData(url, params, tag, httpRequestListener);	
	}

	@Override
	public void getCarLocationByCarNum(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void guideSearch(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void getActivityList(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void getHotDestinationList(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void getAllMerchantListByMarketId(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void getMerchantInfoById(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.getData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void getBanner(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		// Banners also go through postFormData, as do the two logging calls below.
		HttpRequestUtils.postFormData(url, params, tag, httpRequestListener);		
	}

	@Override
	public void saveCoordinatesLog(String url, Map<String, String> params, Object tag, HttpRequestListener httpRequestListener) {
		HttpRequestUtils.postFormData(url, params, tag, httpRequestListener);		
	}
}
