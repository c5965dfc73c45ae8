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

/**
 * Builds the menu in display order. The notification and battery entries exist only when needed,
 * so positions after them shift.
 */
public class MenuItemList {
    public class MenuItem {
        public int iconRes;
        /**
         * A SpannableString, so an entry can carry a smaller coloured hint.
         */
        public SpannableString label;

        public MenuItem(int icon, SpannableString text) {
            iconRes = icon;
            label = text;
        }
    }

    public ArrayList items;

    public MenuItemList(Context context) {
        items = new ArrayList();

        // Theme
        SpannableString myLabel = new SpannableString(context.getString(R.string.theme_prompt));
        MenuItem item = new MenuItem(R.drawable.ic_baseline_bubble_chart_24, myLabel);
        items.add(item);

        // Timer
        myLabel = new SpannableString(context.getString(R.string.timer));
        item = new MenuItem(R.drawable.ic_timer_black_24dp, myLabel);
        items.add(item);

        // Sound Control
        myLabel = new SpannableString(context.getString(R.string.playback_control));
        item = new MenuItem(R.drawable.ic_baseline_tune_24, myLabel);
        items.add(item);

        // Auto Start
        myLabel = new SpannableString(context.getString(R.string.autostart_setup));
        item = new MenuItem(R.drawable.ic_baseline_start_24, myLabel);
        items.add(item);

        // Favorites
        myLabel = new SpannableString(context.getString(R.string.add_to_fav));
        item = new MenuItem(R.drawable.ic_baseline_star_border_24, myLabel);
        items.add(item);

        // About
        myLabel = new SpannableString(context.getString(R.string.about));
        item = new MenuItem(R.drawable.ic_baseline_info_black_24dp, myLabel);
        items.add(item);

        // More
        myLabel = new SpannableString(context.getString(R.string.more));
        item = new MenuItem(R.drawable.ic_baseline_more_24, myLabel);
        items.add(item);

        // Settings screen
        myLabel = new SpannableString(context.getString(R.string.settings_screen));
        item = new MenuItem(R.drawable.ic_baseline_settings_24, myLabel);
        items.add(item);

        // Shown only while notification permission is missing.
        if (!AppHelper.hasNotificationPermission(context)) {
            myLabel = new SpannableString(context.getString(R.string.enable_notifications));
            item = new MenuItem(R.drawable.ic_baseline_notification_important_24, myLabel);
            items.add(item);
        }

        if (Utilities.checkIfBatteryOptimizationsIsOn(context)) {
            String prompt = context.getString(R.string.disable_battery_optimizations);
            // The newline puts the hint on its own line. The spans start at prompt.length(), so
            // they cover only the hint. For example, a 20-character prompt including the newline
            // and a 30-character hint give spans 20–50.
            prompt += "\n";
            String hint = context.getString(R.string.battery_notice);
            myLabel = new SpannableString(prompt + hint);
            // The hint is drawn at half size in red.
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
            myLabel.setSpan(sizeSpan, prompt.length(), myLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            myLabel.setSpan(colorSpan, prompt.length(), myLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item = new MenuItem(R.drawable.ic_baseline_notifications_off_24, myLabel);
            items.add(item);
        }

        // Exit
        myLabel = new SpannableString(context.getString(R.string.exit_software));
        item = new MenuItem(R.drawable.ic_baseline_cancel_24, myLabel);
        items.add(item);
    }

    /**
     * Entries are identified by their icon resource. Only the first match is removed, and an
     * unknown id is a no-op.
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
