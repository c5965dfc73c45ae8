/*
 * Lists the sounds of a SoundList, one row per item with its icon and title. getCount and getItem
 * read the SoundList array directly instead of the ArrayAdapter's own storage. getView inflates
 * the given row layout only when there is no row to reuse, and keeps its icon and title views in a
 * ViewHolder tag.
 */
package com.ralrelio.rainsounds;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** Adapter listing the sounds with icon and title in the UI. */
public class SoundAdapter extends ArrayAdapter {
	Context context;
	int layoutResId;
    SoundList sounds;

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}

	public SoundAdapter(Context context, int layoutResId, SoundList sounds) {
		// The base adapter is created without items, and the overrides below supply the count and
		// the items.
		super(context, layoutResId);
		this.layoutResId = layoutResId;
		this.context = context;
		this.sounds = sounds;
	}

	@Override
	public SoundList.SoundItem getItem(int i) {
        // A null list or an index past the end gives null instead of an exception.
        if (sounds != null && i < sounds.items.length) {
            return sounds.items[i];
        }

		return null;
	}

	@Override
	public int getCount() {
		if (sounds!=null) {
            return sounds.items.length;
        }
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View row = convertView;
		ViewHolder holder;

		// A null convertView means there is no row to reuse; otherwise the holder stored in its
		// tag saves the view lookups.
		if (row == null) {
			LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(layoutResId, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) row.findViewById(R.id.iconImage);
			holder.title = (TextView) row.findViewById(R.id.titleText);
			Typeface labelFont=Typeface.createFromAsset(context.getAssets(),"Lato-Black.ttf");
            holder.title.setTypeface(labelFont);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

        if (i < sounds.items.length) {
            holder.icon.setImageResource(sounds.items[i].iconResId);
            holder.title.setText(sounds.items[i].name);
        }

		return row;
	}	
}
