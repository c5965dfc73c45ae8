/*
 * Builds, at construction, the ordered list of menu entries, each an icon resource plus a styled
 * label. A notification entry is added only when notification permission is missing, and a battery
 * entry only while battery optimizations are on. Because of that, the positions of the entries
 * after them depend on device state at construction time. removeItemById deletes an entry by
 * matching its icon resource rather than its position.
 */
package com.ralrelio.rainsounds;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import app.utils.AppHelper;

import com.medio.myutilities.Utilities;

import java.util.ArrayList;

public class MenuItemList {
    /**
     * The icon resource also serves as the entry's identity for removeItemById.
     */
    public class MenuItem {
        public int iconRes;
        public SpannableString label;

        public MenuItem(int icon, SpannableString text) {
            iconRes = icon;
            label = text;
        }
    }

    /**
     * Public and mutable; MenuItemAdapter reads entries from it by position.
     */
    public ArrayList items;

    public MenuItemList(Context context) {
        items = new ArrayList();

        // Language
        SpannableString myLabel = new SpannableString(context.getString(R.string.choose_language));
        MenuItem item = new MenuItem(R.drawable.ic_location_search_white, myLabel);
        items.add(item);

        // Reminder
        myLabel = new SpannableString(context.getString(R.string.reminder));
        item = new MenuItem(R.drawable.ic_menu_alarm_white, myLabel);
        items.add(item);

        // Share the app
        myLabel = new SpannableString(context.getString(R.string.share_app));
        item = new MenuItem(R.drawable.ic_share_white, myLabel);
        items.add(item);

        // Rate page
        myLabel = new SpannableString(context.getString(R.string.rate));
        item = new MenuItem(R.drawable.ic_thumb_up_white, myLabel);
        items.add(item);

        // Store listing
        myLabel = new SpannableString(context.getString(R.string.rate_our_app));
        item = new MenuItem(R.drawable.ic_star_white, myLabel);
        items.add(item);

        // About
        myLabel = new SpannableString(context.getString(R.string.about));
        item = new MenuItem(R.drawable.ic_info_outline_white, myLabel);
        items.add(item);

        // Feedback e-mail
        myLabel = new SpannableString(context.getString(R.string.share_feedback));
        item = new MenuItem(R.drawable.ic_alternate_email_white, myLabel);
        items.add(item);

        // Purchase
        myLabel = new SpannableString(context.getString(R.string.purchase));
        item = new MenuItem(R.drawable.ic_shopping_cart_white, myLabel);
        items.add(item);

        // Permission is checked only when the list is built.
        if (!AppHelper.hasNotificationPermission(context)) {
            myLabel = new SpannableString(context.getString(R.string.enable_notifications));
            item = new MenuItem(R.drawable.ic_baseline_notification_important_24, myLabel);
            items.add(item);
        }

        if (Utilities.checkIfBatteryOptimizationsIsOn(context)) {
            String prompt = context.getString(R.string.disable_battery_optimizations);
            // The newline puts the hint on its own line. Both spans start at prompt.length(),
            // which already counts the newline, and run to the end, so only the hint is drawn at
            // half size and in red.
            prompt += "\n";
            String hint = context.getString(R.string.battery_notice);
            myLabel = new SpannableString(prompt + hint);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
            myLabel.setSpan(sizeSpan, prompt.length(), myLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            myLabel.setSpan(colorSpan, prompt.length(), myLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item = new MenuItem(R.drawable.ic_schedule_white, myLabel);
            items.add(item);
        }

        // Terms and privacy
        myLabel = new SpannableString(context.getString(R.string.terms_privacy));
        item = new MenuItem(R.drawable.ic_security_white, myLabel);
        items.add(item);
    }

    /**
     * Removes only the first entry whose icon matches id and then stops; does nothing when no
     * entry matches.
     */
    public void removeItemById(int id) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = (MenuItem) items.get(i);
                if (item.iconRes == id) {
                    items.remove(i);
                    return;
                }
            }
        }
    }
}
