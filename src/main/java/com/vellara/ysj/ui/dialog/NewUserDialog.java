/*
 * Shows a centered, cancelable image dialog with an image and a close button. Tapping the image
 * reports to the listener and passes the builder itself; tapping close only dismisses.
 */
package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.vellara.base.BaseDialog;
import com.vellara.ysj.aop.SingleClick;
import com.dranevel.app.R;

public final class NewUserDialog {

    public interface OnListener {

        void onConfirm(Builder dialog);
    }

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final ImageView image;
        private final ImageView close;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);

            setGravity(Gravity.CENTER);

            setContentView(R.layout.new_user_dialog);

            setCancelable(true);

            // The image view's id is looked up from the shape library's R class, while the close
            // button's id comes from the app's R class.
            image = findViewById(com.hjq.shape.R.id.image);
            close = findViewById(R.id.close);

            setOnClickListener(image,close);

        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Tapping the image does not dismiss the dialog; the listener receives the builder and
         * decides whether to close it. With no listener set, tapping the image does nothing.
         */
        @Override
        @SingleClick
        public void onClick(View view) {
            if(view==image){
                if (mListener != null) {
                    mListener.onConfirm(this);
                }
            }else if(view==close){
                dismiss();
            }
        }
    }
}
