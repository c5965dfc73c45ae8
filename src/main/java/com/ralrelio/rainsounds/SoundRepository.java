/*
 * Holds the current sound mix as a list of SoundItem entries and keeps per-preset settings for it
 * in the RSpreferences shared preferences. loadPreset builds the list from a preset layout string
 * and saved values. Entry 0 is a master track that uses the silence resource, entry 1 is the
 * preset's main sound, and later entries are additional sounds. The save methods write changes
 * back under keys prefixed with the preset number taken from entry 0.
 */
package com.ralrelio.rainsounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import app.utils.SoundModuleActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class SoundRepository {
    Context context;
    public ArrayList mixItems = null;
    private ArrayList mainSoundNames = null;
    private ArrayList additionalSoundNames = null;
    ArrayList presetLayouts = null;

    public static class SoundItem {
        /**
         * Holds the preset number for entries 0 and 1, and a position in the additional sound
         * names for later entries.
         */
        public int index;
        public boolean playing;
        public int resourceId;
        public int volume;

        protected SoundItem(int index, int resourceId, int volume, boolean playing) {
            this.volume = volume;
            this.resourceId = resourceId;
            this.index = index;
            this.playing = playing;
        }
    }

    private int resolveRawId(String name, String type) {
        return SoundModuleActivity.getResourceId(context.getApplicationContext(), name, type);
    }

    public SoundItem getItem(int i) {
        if (i < getItemCount()) {
            return (SoundItem) this.mixItems.get(i);
        }
        return null;
    }

    public int getEffectiveVolume(int i) {
        if (this.mixItems != null && i < this.mixItems.size()) {
            // Later entries are scaled by the master volume as a percent and truncated. Master 50
            // with volume 80 gives 40; master 33 with volume 10 gives 3.
            return i == 0 ? ((SoundItem) this.mixItems.get(i)).volume : (int) ((((float) ((SoundItem) this.mixItems.get(0)).volume) / 100.0f) * ((float) ((SoundItem) this.mixItems.get(i)).volume));
        }
        return 0;
    }

    public boolean hasSoundResource(int i) {
        // Entries 0 and 1 always report a resource. Later ones need their additional sound name to
        // resolve to a nonzero raw id.
        if (i <= 1 || i >= this.mixItems.size()) {
            return true;
        }
        if (resolveRawId((String) this.additionalSoundNames.get(((SoundItem) this.mixItems.get(i)).index), "raw") != 0) {
            return true;
        }
        return false;
    }

    /**
     * Appends to mixItems without clearing it, so clearItems must run first or the new preset's
     * entries pile onto the old ones.
     */
    public boolean loadPreset(int preset) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
        if (preset >= this.presetLayouts.size()) {
            return false;
        }
        int resourceId;
        String str = (String) this.presetLayouts.get(preset);
        String[] split = str.replace(" ", "").split(",");
        // One entry more than the number of pairs. For "0,100,3,60,5,40" that gives four entries:
        // master, main, then pairs (3,60) and (5,40). The first pair is not read.
        int length = (split.length / 2) + 1;
        int masterVolume = VolumeController.getPlayerVolume(context);
        if (masterVolume < 0) {
            masterVolume = 0;
        }
        for (int item = 0; item < length; item++) {
            if (item == 0) {
                resourceId = resolveRawId("silence", "raw");
                this.mixItems.add(new SoundItem(preset, resourceId, masterVolume, true));
            } else if (item == 1) {
                resourceId = resolveRawId((String) this.mainSoundNames.get(preset), "raw");
                this.mixItems.add(new SoundItem(preset, resourceId, sharedPreferences.getInt(preset + "_Vol_" + item, 100), true));
            } else {
                // the preset string holds (position, volume) pairs for each additional sound
                resourceId = (Integer.valueOf(split[(item - 1) * 2])).intValue();
                // A saved position overrides the preset's position, unless it is past the end of
                // the name list; then the preset position is used.
                int position = sharedPreferences.getInt(preset + "_AddPos_" + item, resourceId);
                if (position >= this.additionalSoundNames.size()) {
                    position = resourceId;
                }
                int soundResourceId = resolveRawId((String) this.additionalSoundNames.get(position), "raw");
                int defaultVolume = (Integer.valueOf(split[((item - 1) * 2) + 1])).intValue();
                // Additional sounds start stopped unless a saved play flag says otherwise, while
                // entries 0 and 1 always start playing.
                this.mixItems.add(new SoundItem(position, soundResourceId, sharedPreferences.getInt(preset + "_Vol_" + item, defaultVolume), sharedPreferences.getBoolean(preset + "_Ply_" + item, false)));
            }
        }
        return true;
    }

    public void clearItems() {
        this.mixItems.clear();
    }

    public int getItemCount() {
        return this.mixItems.size();
    }

    /**
     * Entry 0 is never saved. For later entries, the position, volume and play flag are written
     * synchronously with commit.
     */
    public void saveItem(int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE).edit();
        if (i > 0 && i < mixItems.size()) {
            int preset=((SoundItem)mixItems.get(0)).index;
            edit.putInt(preset + "_AddPos_" + i, ((SoundItem) mixItems.get(i)).index);
            edit.putInt(preset + "_Vol_" + i, ((SoundItem) mixItems.get(i)).volume);
            edit.putBoolean(preset + "_Ply_" + i, ((SoundItem) mixItems.get(i)).playing);
            edit.commit();
        }
    }

    /**
     * Like saveItem, but leaves the position key alone and writes in the background with apply.
     */
    public void saveItemState(int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE).edit();
        if (i > 0 && i < mixItems.size()) {
            int preset=((SoundItem)mixItems.get(0)).index;
            edit.putInt(preset + "_Vol_" + i, ((SoundItem) mixItems.get(i)).volume);
            edit.putBoolean(preset + "_Ply_" + i, ((SoundItem) mixItems.get(i)).playing);
            edit.apply();
        }
    }

    public void saveItemVolume(int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE).edit();
        if (i > 0 && i < mixItems.size()) {
            edit.putInt(((SoundItem)mixItems.get(0)).index + "_Vol_" + i, ((SoundItem) mixItems.get(i)).volume);
            edit.apply();
        }
    }
    protected SoundRepository(Context context) {
        super();
        this.context=context;
        mixItems = new ArrayList();
        final Resources resources = context.getResources();
        additionalSoundNames = new ArrayList(Arrays.asList(resources.getStringArray(R.array.additionalNames)));
        mainSoundNames = new ArrayList(Arrays.asList(resources.getStringArray(R.array.mainSoundNames)));
        presetLayouts = new ArrayList(Arrays.asList(resources.getStringArray(R.array.presetLayouts)));

    }
}
