/*
 * Fingerprint prompt dialog, centered with the platform dialog animation, that shows an icon and a
 * colored message for one of three states: normal, error or success. updateState sets icon, color
 * and text together. An error schedules a return to normal one second later, and any later state
 * change cancels that pending return. Only the cancel button shows until setSureBtnListener
 * reveals the sure button and its divider.
 */
package com.dd.engine.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.engine.R;

public class FingerDialog extends BaseAnimDialog {

    private View divider;
    private Button sureBtn;
    private Button cancelBtn;
    private TextView messageText;
    private ImageView fingerImg;
    private Handler handler;

    /**
     * Values for setState and updateState; any value other than errorState or successState is
     * shown as normal.
     */
    public static int normalState = 0;
    public static int errorState = 1;
    public static int successState = 2;


    public FingerDialog(Context context) {
        super(context);

        setup(context);

    }

    private void setup(Context context) {
        //设置动画
        setAnimType(AnimType.DEFAULT);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    @Override
    public View createContentView() {
        // Runs inside the base constructor, so the views bound here are ready once super(context)
        // returns.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_finger,null);

        bindViews(view);

        return view;
    }

    //绑定视图
    public void bindViews(View view) {

        cancelBtn = (Button) view.findViewById(R.id.cancelFingerBtn);
        sureBtn = (Button) view.findViewById(R.id.sureFingerBtn);
        fingerImg = (ImageView) view.findViewById(R.id.dialog_finger_img);
        messageText = (TextView) view.findViewById(R.id.dialog_finger_text);
        divider = view.findViewById(R.id.lineFingerBtn);

        // Sets the normal icon, color and prompt text, and creates the handler on this first call.
        setState(normalState);

        divider.setVisibility(View.GONE);
        sureBtn.setVisibility(View.GONE);
    }

    //设置message
    public void setMessage(String message) {
        // The text set here stays only until the next state change overwrites it.
        messageText.setText(message);
    }

    //设置取消按钮文字
    public void setCancelText(String text) {
        if (this.cancelBtn != null) {
            this.cancelBtn.setText(text);
        }
    }

    //设置取消按钮事件
    public void setCancelBtnListener(final View.OnClickListener listener) {
        if (this.cancelBtn != null) {
            this.cancelBtn.setOnClickListener(listener);
        }
    }



    //设置确定按钮事件
    public void setSureBtnListener(final View.OnClickListener listener) {
        divider.setVisibility(View.VISIBLE);
        sureBtn.setVisibility(View.VISIBLE);
        if (this.sureBtn != null) {
            this.sureBtn.setOnClickListener(listener);
        }
    }

    public void setState(int state){
        updateState(state,null);
    }

    public void updateState(final int state, String text){
        // Built here, not as a field initializer, since the base constructor already shows a state.
        if (handler == null) {
            handler = new Handler();
        }
        // Drops a pending error-to-normal revert so it cannot overwrite the state being shown now.
        handler.removeCallbacksAndMessages(null);

        int resId;
        String color;
        if(state == successState){
            // For success and normal, the text argument is replaced by a string resource. Only the
            // error state shows the caller's text, so setState(errorState) passes null as that
            // text.
            text = getContext().getResources().getString(R.string.widget_finger_dialog_text_success);
            resId = R.drawable.ic_fingerprint_success;
            color = "#009688";
        }else if(state == errorState){
            resId = R.drawable.ic_fingerprint_error;
            color = "#f4511e";
        }else{
            text = getContext().getResources().getString(R.string.widget_finger_dialog_text_touch);
            resId = R.drawable.ic_fingerprint_normal;
            color = "#aaaaaa";
        }

        messageText.setTextColor(Color.parseColor(color));
        fingerImg.setBackgroundResource(resId);
        messageText.setText(text);

        if(state == errorState){
            // An error reverts to normal after 1000 ms, unless another state is shown first. The
            // Handler binds to the looper of the thread that built the dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateState(normalState,getContext().getResources().getString(R.string.widget_finger_dialog_text_touch));
                }
            },1000);
        }
    }

}
