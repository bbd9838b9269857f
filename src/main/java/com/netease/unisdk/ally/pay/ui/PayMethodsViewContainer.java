/*
 * Horizontal row of two payment-method tiles that keeps one of them selected. init builds the
 * tiles, keys them by method string in a map and marks "alipay" as selected. Tile clicks call
 * changePayMethod, which restyles the old and new tiles, and getSelectedMethod returns the current
 * key. init must run before any click or lookup, since the map starts empty.
 */
package com.netease.unisdk.ally.pay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.netease.unisdk.ally.pay.R;

import java.util.HashMap;

public class PayMethodsViewContainer extends LinearLayout {
    private HashMap<String, PayMethodView> mPayMethodViewMap = new HashMap<String, PayMethodView>(2);
    private String mSelectedMethod;

    public PayMethodsViewContainer(Context context) {
        super(context);
    }

    public PayMethodsViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayMethodsViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The "alipay" tile is created first, selected and added on the left, so it stays the default
     * until the user taps the other tile.
     */
    public void init() {
        PayMethodView alipayMethodView = (PayMethodView) LayoutInflater.from(getContext()).inflate(
                R.layout.ally_pay_method_item_view, null);
        alipayMethodView.init("alipay", this);
        mPayMethodViewMap.put("alipay", alipayMethodView);
        mSelectedMethod = "alipay";
        alipayMethodView.selected();

        PayMethodView weichatMethodView = (PayMethodView) LayoutInflater.from(getContext()).inflate(
                R.layout.ally_pay_method_item_view, null);
        weichatMethodView.init("weixinpay", this);
        mPayMethodViewMap.put("weixinpay", weichatMethodView);

        setOrientation(HORIZONTAL);
        // addView keeps a reference to its params, so the second tile gets a copy of its own.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both tiles have weight 1 and split the leftover width; the 10 px right margin and 10 px
        // left margin leave a 20 px gap between them.
        params.weight = 1;
        params.rightMargin = 10;
        addView(alipayMethodView, params);
        params = new LayoutParams(params);
        params.rightMargin = 0;
        params.leftMargin = 10;
        addView(weichatMethodView, params);
    }

    /**
     * Tapping the tile that is already selected returns early. The new key must be one added in
     * init, because it is looked up in the map.
     */
    public void changePayMethod(String method) {
        if (method.equals(mSelectedMethod)) {
            return;
        }
        mPayMethodViewMap.get(mSelectedMethod).unSelected();
        mSelectedMethod = method;
        mPayMethodViewMap.get(mSelectedMethod).selected();
    }

    public String getSelectedMethod() {
        return mSelectedMethod;
    }
}
