/*
 * Count-down that drives a resend button. Each tick disables the button and shows the whole
 * seconds left on a gray background, and finishing re-enables it with resend text on the
 * checked-menu color. The timer only runs once start() is called on it. The button is held weakly,
 * so if it has been collected the timer cancels itself instead of touching it.
 */
package com.sc.arguide.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.sc.arguide.R;

import java.lang.ref.WeakReference;

public class TimeCount extends CountDownTimer {
    /**
     * A weak reference does not keep the button alive after its screen is gone.
     */
    private WeakReference<Button> mButton;
    private Context context;


    public TimeCount(Context context, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        mButton = new WeakReference<>(button);
        this.context=context;

    }

    @Override
    public void onFinish() {
        // A cleared reference means the button no longer exists, so the timer stops rather than
        // throwing on a null.
        if(mButton.get()==null){
            cancel();
            return;
        }
        mButton.get().setText("重新发送");
        mButton.get().setClickable(true);
        mButton.get().setTextColor(context.getResources().getColor(R.color.white));
        mButton.get().setBackgroundResource(R.color.main_menu_checked);
    }

    @Override
    public void onTick(long l) {
        if(mButton.get()==null){
            cancel();
            return;
        }
        mButton.get().setClickable(false);
        // Integer division drops the fraction; for example 59800 ms left gives 59, shown as
        // "59秒后重发".
        mButton.get().setText(l / 1000 + "秒后重发");
        mButton.get().setTextColor(context.getResources().getColor(R.color.white));
        mButton.get().setBackgroundResource(R.color.gray1);
    }
}
