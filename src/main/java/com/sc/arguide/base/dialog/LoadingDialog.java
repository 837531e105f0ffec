/*
 * Builds a wait dialog in two stages: the Builder first collects the message and the two cancel
 * flags, then create() inflates the layout, keeps a handle on its message view and applies the
 * flags to a new dialog styled MyDialogStyle. Because that handle stays in the Builder, setMessage
 * after create() changes the text of the dialog already built. The flags are read only inside
 * create(), so changing them afterwards leaves an existing dialog as it was.
 */
package com.sc.arguide.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sc.arguide.R;

/**
 * 加载等待框，由 Builder 创建。dismiss() 可在任意线程调用（Dialog 会转到自己的线程执行）。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;
        private String message;
        private boolean isCancelable = false; // 返回键是否能够关闭
        private boolean isCancelOutside = false; //点击dialog外部是否能够关闭
        /**
         * Each create() repoints this to the newest dialog's view, so after a second create() the
         * earlier dialog no longer follows setMessage.
         */
        private TextView tv_loading_message; // create() 之后为等待框中显示提示的控件

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置提示消息；create() 之后调用时更新等待框中显示的提示
         */
        public Builder setMessage(String message) {
            this.message = message;
            if (tv_loading_message != null) {
                tv_loading_message.setText(message);
            }
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        public LoadingDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_fn_dialog_loading, null);
            tv_loading_message = view.findViewById(R.id.tv_loading_message);
            // message is still null when setMessage was never called, and a TextView shows null
            // text as empty.
            tv_loading_message.setText(message);
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.MyDialogStyle);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(isCancelOutside);
            return loadingDialog;
        }
    }
}
