/*
 * Callback that carries a name string for a merchant type switch or a search.
 */
package com.sc.arguide.modular.guide.listener;

/**
 * @Description: 商户类别切换 或者说搜索
 *
 */
public interface MerchantTypeChangeListener {
    void onTypeChange(String name);
}
