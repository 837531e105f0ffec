package com.sc.arguide.base.view;

/**
 * Contract for screens that show a loading state and report errors.
 */
public interface BaseView {

    /**
     * Show loading view.
     */
    void showLoading();

    /**
     * Set loading message.
     * @param text loading message.
     */
    void setLoadingMessage(String text);

    /**
     * Hide loading view.
     */
    void hideLoading();

    /**
     * Show an error message.
     * @param message error message.
     */
    void showError(String message);

}
