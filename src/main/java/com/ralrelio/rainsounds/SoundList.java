/*
 * Builds a fixed list of four sounds when constructed. Each sound has a drawable, a title read
 * from string resources through the given context, and a third integer stored as level.
 */
package com.ralrelio.rainsounds;

import android.content.Context;

/** Container for all the sounds. */
public class SoundList {

    public SoundList(Context context) {
        items = new SoundItem[] {
            new SoundItem(R.drawable.sound_rain, context.getString(R.string.sound_rain_title),
                1),
            new SoundItem(R.drawable.sound_birds, context.getString(R.string.sound_birds_title),
                2),
            new SoundItem(R.drawable.sound_music, context.getString(R.string.sound_meditate_title),
                4),
            new SoundItem(R.drawable.sound_thunder, context.getString(R.string.sound_thunder_title),
                5)
        };
    }

    /**
     * This is an inner, non-static class, so each item belongs to the SoundList that created it.
     */
    public class SoundItem {
        public SoundItem(int resId, String title, int flags) {
            iconResId = resId;
            name = title;
            level = flags;
        }

        public int iconResId;
        public String name;
        public int level;
    }

    public SoundItem[] items;
}
