/*
 * Builds a custom alert dialog whose texts and listeners may be set before its views exist. Each
 * setter stores its value in a field and also applies it to the view once onCreate has found it,
 * and onCreate replays the stored values. The alert type, fixed at construction, picks the colour,
 * symbol and spoken description of the round indicator. Both buttons route through onClick, which
 * hands the dialog to the matching listener or dismisses it.
 */
package com.veldenex.islamicishtehar.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldenex.islamicishtehar.R;

/*
 * Alert dialog with a coloured type indicator, a title, a content text and confirm / cancel buttons.
 * Setters may be called before or after show(); they return the dialog so calls can be chained.
 * Without a click listener a button just dismisses the dialog.
 * */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Type codes passed to the constructor; any other value, 4 to 6 included, falls to the grey
     * normal look in setAlertIcon.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int INFO_TYPE = 7;

    private TextView tv_alertIcon, tv_title, tv_content;
    private Button bt_confirm, bt_cancel;

    private final int alertType;
    private String titleText, contentText, confirmText, cancelText;
    /**
     * False by default, so the cancel button is hidden unless showCancelButton(true) or
     * setCancelText with a non-null text is called.
     */
    private boolean showCancel = false;
    private OnSweetClickListener confirmClickListener, cancelClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws; with no
        // window title, only the layout's own title view is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sweet_alert);
        // Removes the window's default dialog background behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tv_alertIcon = findViewById(R.id.alert_icon);
        tv_title = findViewById(R.id.title_text);
        tv_content = findViewById(R.id.content_text);
        bt_confirm = findViewById(R.id.confirm_button);
        bt_cancel = findViewById(R.id.cancel_button);
        bt_confirm.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);

        // These calls run now that the views are found, so values given before show() reach them
        // here; setTitleText and setContentText also hide a view whose text is null or empty.
        setAlertIcon();
        setTitleText(titleText);
        setContentText(contentText);
        // the buttons keep the layout's texts (OK, Cancel) unless they were given others
        if (confirmText != null)
            bt_confirm.setText(confirmText);
        if (cancelText != null)
            bt_cancel.setText(cancelText);
        showCancelButton(showCancel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 85% of the screen width, as tall as its content
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        // Done in onStart so it applies each time the dialog is shown; e.g. a 1080-pixel-wide
        // screen gives (int)(1080 × 0.85) = 918 pixels.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // the indicator's colour, symbol and description follow the alert type
    private void setAlertIcon() {
        // Unknown types reuse INFO_TYPE's symbol but keep their own grey colour and "normal"
        // description.
        int colorId, symbolId, descriptionId;
        switch (alertType) {
            case ERROR_TYPE:
                colorId = R.color.sweetErrorRed;
                symbolId = R.string.symbolSweetError;
                descriptionId = R.string.lblSweetError;
                break;
            case SUCCESS_TYPE:
                colorId = R.color.sweetSuccessGreen;
                symbolId = R.string.symbolSweetSuccess;
                descriptionId = R.string.lblSweetSuccess;
                break;
            case WARNING_TYPE:
                colorId = R.color.sweetWarningOrange;
                symbolId = R.string.symbolSweetWarning;
                descriptionId = R.string.lblSweetWarning;
                break;
            case INFO_TYPE:
                colorId = R.color.sweetInfoBlue;
                symbolId = R.string.symbolSweetInfo;
                descriptionId = R.string.lblSweetInfo;
                break;
            default:
                colorId = R.color.sweetNormalGrey;
                symbolId = R.string.symbolSweetInfo;
                descriptionId = R.string.lblSweetNormal;
                break;
        }
        // A fresh oval drawable per dialog, filled with the type's colour, so the indicator's
        // symbol sits on a coloured circle.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(getContext(), colorId));
        tv_alertIcon.setBackground(circle);
        tv_alertIcon.setText(symbolId);
        tv_alertIcon.setContentDescription(getContext().getString(descriptionId));
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        if (tv_title != null) {
            tv_title.setText(text);
            // Before onCreate tv_title is null, and only the field is set.
            tv_title.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        if (tv_content != null) {
            tv_content.setText(text);
            tv_content.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (bt_confirm != null)
            bt_confirm.setText(text);
        return this;
    }

    // a cancel text brings the cancel button with it
    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        if (bt_cancel != null)
            bt_cancel.setText(text);
        // A null text leaves the button's visibility as it was; any non-null text, even an empty
        // one, shows it. E.g. setCancelText("No") before show() makes onCreate show the button.
        return showCancelButton(text != null || showCancel);
    }

    public SweetAlertDialog showCancelButton(boolean isShow) {
        showCancel = isShow;
        if (bt_cancel != null)
            bt_cancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    /**
     * Same as dismiss(); no animation is played here.
     */
    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Any view other than the confirm button counts as cancel. A listener takes over the click
        // entirely: the dialog stays open unless the listener dismisses it.
        OnSweetClickListener listener = view.getId() == R.id.confirm_button ? confirmClickListener : cancelClickListener;
        if (listener != null)
            listener.onClick(this);
        else
            dismissWithAnimation();
    }
}
