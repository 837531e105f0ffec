/*
 * Joins merchants to floor plans by floor id and produces search-result records that carry each
 * merchant's fields plus its matching floor. Floors are indexed in a map first, then merchants are
 * walked in order; a merchant whose floor id has no match is left out, and a null list on either
 * side acts as empty.
 */
package com.sc.arguide.utils;

import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.MerchantPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据转换工具
 */
public class DataConversionUtils {
    /**
     * 商家添加楼层
     */
    public static List<GuideSearchResultPo> merchantListAddFloor(List<MerchantPo> merchantPoList, List<FloorPlanPo> floorPlanPoList) {
        List<GuideSearchResultPo> list = new ArrayList<>();
        //key 楼层id
        Map<Object, FloorPlanPo> map = new HashMap<>();
        if (floorPlanPoList != null) {
            for (FloorPlanPo planPo : floorPlanPoList) {
                // Lookup relies on equals and hashCode of the id objects, so both ids must be
                // equal values of the same type; with duplicate floor ids, the last one wins.
                map.put(planPo.getId(), planPo);
            }
        }
        if (merchantPoList != null) {
            for (MerchantPo merchantPo : merchantPoList) {
                FloorPlanPo floor=map.get(merchantPo.getFloorId());
                // E.g. merchants on floors 1, 2 and 9, with plans only for 1 and 2, give two
                // results in input order.
                if (floor!=null){
                    // Every merchant field is copied onto the new record alongside the floor
                    // object.
                    GuideSearchResultPo spdo=new GuideSearchResultPo();
                    spdo.setFloor(floor);
                    spdo.setzAxis(merchantPo.getzAxis());
                    spdo.setyAxis(merchantPo.getyAxis());
                    spdo.setxAxis(merchantPo.getxAxis());
                    spdo.setName(merchantPo.getName());
                    spdo.setAddress(merchantPo.getAddress());
                    spdo.setBtype(merchantPo.getBtype());
                    spdo.setBusinessNum(merchantPo.getBusinessNum());
                    spdo.setDetail(merchantPo.getDetail());
                    spdo.setFloorId(merchantPo.getFloorId());
                    spdo.setId(merchantPo.getId());
                    spdo.setImageUrl(merchantPo.getImageUrl());
                    spdo.setIsPop(merchantPo.getIsPop());
                    spdo.setIsShow(merchantPo.getIsShow());
                    spdo.setLinkman(merchantPo.getLinkman());
                    spdo.setLocation(merchantPo.getLocation());
                    spdo.setMarketId(merchantPo.getMarketId());
                    spdo.setMerchantSort(merchantPo.getMerchantSort());
                    spdo.setSearchTimes(merchantPo.getSearchTimes());
                    spdo.setTelephone(merchantPo.getTelephone());
                    spdo.setType(merchantPo.getType());
                    spdo.setState(merchantPo.getState());
                    list.add(spdo);
                }
            }
        }
        return list;
    }
}
