/*
 * Adapts a MenuItemList into list rows that show each item's icon and label. Rows are inflated
 * from the given layout once and then reused, with a ViewHolder stored as the row tag so recycled
 * rows skip view lookups. Items are read from menu.items by position, and ArrayAdapter's own
 * storage is left empty.
 */
package com.ralrelio.rainsounds;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class MenuItemAdapter extends ArrayAdapter {

    Context context;
    MenuItemList menu;
    int layoutRes;

    public MenuItemAdapter(@NonNull Context c, int resource, MenuItemList items) {
        super(c, resource);
        layoutRes = resource;
        context = c;
        menu = items;
    }

    /**
     * Holds a row's two child views; attached as the row tag when the row is first inflated.
     */
    static class ViewHolder {
        AppCompatImageView icon;
        TextView label;
    }

    @Nullable
    @Override
    public MenuItemList.MenuItem getItem(int position) {
        // Returns null when no list is set or when position is past the end.
        if (menu != null && position < menu.items.size()) {
            return (MenuItemList.MenuItem) menu.items.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {

        return menu.items.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MenuItemAdapter.ViewHolder holder;
        View layout = convertView;
        if (layout == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            layout = layoutInflater.inflate(layoutRes, null);
            holder = new MenuItemAdapter.ViewHolder();
            holder.icon = layout.findViewById(R.id.menu_icon);
            holder.label = layout.findViewById(R.id.menu_title);
            layout.setTag(holder);
        } else {
            holder = (MenuItemAdapter.ViewHolder) layout.getTag();
        }
        // A position past the end leaves a recycled row showing its previous contents.
        if (position < menu.items.size()) {
            holder.icon.setImageResource(((MenuItemList.MenuItem) menu.items.get(position)).iconRes);
            holder.label.setText(((MenuItemList.MenuItem) menu.items.get(position)).label);
        }

        return layout;
    }

}
