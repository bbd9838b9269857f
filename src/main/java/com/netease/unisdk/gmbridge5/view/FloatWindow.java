/*
 * Shows a floating GM button in the activity's content view, with a count badge beside it and a
 * hidden menu list stacked above both in one vertical root. A tap on the button closes the menu
 * when it is open; otherwise it only calls mBridge.requestMenus(), and the list appears when
 * showExpandLayout is called. The red-id set in the bridge's data manager is shared by the menu
 * labels and the badge. An item tap removes its id from that set, refreshes the badge, and then
 * opens the item's page.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;

import org.json.JSONObject;

import java.util.Set;

/**
 * The GM float button over the game's screen, with a red dot counting unread menus. A tap asks
 * the bridge for the menus (through a token) and opens them; a menu opens its GM page.
 */
public class FloatWindow {
    private final Activity mActivity;
    private final GmBridge mBridge;
    private final LinearLayout mRoot;
    private final LinearLayout mMenu;
    private final TextView mRedDot;

    public FloatWindow(Context context, GmBridge bridge, int gravity) {
        // The cast needs an Activity; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        mBridge = bridge;
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout params are used because the root is added to the content view, which is a
        // FrameLayout; the caller's gravity picks the corner.
        mRoot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        mMenu = new LinearLayout(context);
        mMenu.setOrientation(LinearLayout.VERTICAL);
        mMenu.setBackgroundColor(Color.WHITE);
        // The menu starts hidden, so the first tap goes to requestMenus.
        mMenu.setVisibility(View.GONE);
        mRoot.addView(mMenu);

        LinearLayout row = new LinearLayout(context);
        TextView button = new TextView(context);
        I18nInfo i18n = I18nManager.getI18nInfo();
        // Without i18n info, or without a "gm" entry, the label falls back to "GM".
        button.setText(i18n == null ? "GM" : i18n.get("gm", "GM"));
        button.setTextColor(Color.WHITE);
        button.setPadding(30, 20, 30, 20);
        button.setBackground(shape(0xff1565c0));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list is left to showExpandLayout, so this branch only asks for fresh
                // menus.
                if (mMenu.getVisibility() == View.VISIBLE) {
                    mMenu.setVisibility(View.GONE);
                } else {
                    mBridge.requestMenus();
                }
            }
        });
        row.addView(button);
        mRedDot = new TextView(context);
        mRedDot.setTextColor(Color.WHITE);
        mRedDot.setPadding(12, 0, 12, 0);
        mRedDot.setBackground(shape(0xffe53935));
        // The badge stays hidden until showRed gets a non-empty set.
        mRedDot.setVisibility(View.GONE);
        row.addView(mRedDot);
        mRoot.addView(row);
    }

    /**
     * Both the button and the badge use this pill background, with a 24 px corner radius.
     */
    private static GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(24);
        return drawable;
    }

    public void show() {
        // The root is attached only once; later calls only change its visibility.
        if (mRoot.getParent() == null) {
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mRoot);
        }
        mRoot.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Collapsing the menu as well means the next show starts with the list closed.
        mRoot.setVisibility(View.GONE);
        mMenu.setVisibility(View.GONE);
    }

    /**
     * The menus from the token response, each marked while it has unread messages.
     */
    public void showExpandLayout() {
        // Clearing first stops repeated calls from stacking duplicate items.
        mMenu.removeAllViews();
        Set<String> red = mBridge.getDataManager().getRedIds();
        for (final JSONObject menu : mBridge.getDataManager().getMenus()) {
            final String id = menu.optString("menu_id");
            TextView item = new TextView(mActivity);
            // For example, a menu named "Mail" whose menu_id is in the red set reads "Mail •".
            item.setText(menu.optString("name") + (red.contains(id) ? " •" : ""));
            item.setTextColor(Color.BLACK);
            item.setPadding(30, 20, 30, 20);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The red id is removed before showRed, so the badge count already drops by
                    // one for this item.
                    mBridge.getDataManager().removeRedId(id);
                    showRed(mBridge.getDataManager().getRedIds());
                    mMenu.setVisibility(View.GONE);
                    mBridge.openGMPage(menu.optString("refer"));
                }
            });
            mMenu.addView(item);
        }
        mMenu.setVisibility(View.VISIBLE);
    }

    public void showRed(Set<String> redIds) {
        // The count is the set size: {a, b} shows "2", and an empty set hides the badge.
        mRedDot.setText(String.valueOf(redIds.size()));
        mRedDot.setVisibility(redIds.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
