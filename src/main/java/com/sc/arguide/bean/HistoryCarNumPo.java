/*
 * Serializable pair of a car number string and the Date it was searched, with plain accessors.
 */
package com.sc.arguide.bean;

import java.io.Serializable;
import java.util.Date;

public class HistoryCarNumPo implements Serializable {

    private String carNum;

    /**
     * Null until set; getSearchTime hands back the stored Date reference itself.
     */
    private Date searchTime;



    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public Date getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(Date searchTime) {
        this.searchTime = searchTime;
    }
}
