/*
 * One selectable payment-method tile whose child views come from its inflated layout. init fills
 * in the icon and label for the given method key and routes clicks to the owning container. The
 * container then calls selected or unSelected to restyle this tile and its status icon.
 */
package com.netease.unisdk.ally.pay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.unisdk.ally.pay.R;

public class PayMethodView extends RelativeLayout {

    public PayMethodView(Context context) {
        super(context);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayMethodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only "weixinpay" and "alipay" map to resources; any other key leaves both resource ids at 0.
     * Call this only after inflation, since it looks up children by id.
     */
    public void init(final String method, final PayMethodsViewContainer viewContainer) {
        int icon = 0;
        int name = 0;
        if ("weixinpay".equals(method)) {
            icon = R.drawable.ally_b_weixin;
            name = R.string.ally_b_weixin;
        } else if ("alipay".equals(method)) {
            icon = R.drawable.ally_b_ali;
            name = R.string.ally_b_ali;
        }

        ((ImageView) this.findViewById(R.id.method_icon)).setImageResource(icon);
        ((TextView) this.findViewById(R.id.method_name)).setText(name);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewContainer.changePayMethod(method);
            }
        });
    }

    /**
     * selected and unSelected set the background and the status image as a pair, so the two always
     * match.
     */
    public void selected() {
        this.setBackgroundResource(R.drawable.ally_pay_item_pressed_bg);
        ((ImageView) this.findViewById(R.id.method_status)).setImageResource(R.drawable.ally_b_pressed);
    }

    public void unSelected() {
        this.setBackgroundResource(R.drawable.ally_pay_item_bg);
        ((ImageView) this.findViewById(R.id.method_status)).setImageResource(R.drawable.ally_b_default);
    }
}
