/*
 * Keeps the volume and playing state of the sounds in a SoundRepository in step with the
 * activity's slider rows, and drives the music stream's level and the two mute buttons.
 * refreshSliders binds listeners to each sound row, refreshRows only pushes stored values into the
 * views, and showVolumePanel binds the system slider and mute button and shows or hides the
 * container. Player and system levels are kept in the "RSpreferences" file, and a level saved by a
 * mute is stored negated so the unmute can restore its absolute value. The muted, syncing and
 * hideTask fields are shared by all of these handlers, and setImagesActivity must run before any
 * row above 1 is clicked.
 */
package com.ralrelio.rainsounds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatToggleButton;

import audio.FadeOutTask;

import com.medio.catchexception.CatchException;
import com.medio.myutilities.Utilities;

public class VolumeController implements OnPositionChangedListener
{
    /**
     * The single pending FadeOutTask; each start or cancel replaces or clears it, so a new one
     * never runs beside an old one.
     */
    private FadeOutTask hideTask = null;
    AudioManager audioManager = null;
    Context context;
    BaseActivity activity = null;
    /**
     * muted mirrors whether the music stream is at 0 and is refreshed whenever a handler changes
     * that stream; useTopToast picks which BaseActivity toast method showToast calls.
     */
    private boolean useTopToast, muted;
    private SoundRepository soundList;
    private ImagesActivity imagesActivity = null;

    private OnPositionChangedListener listener = null;
    /**
     * Set to noUpdate before showVolumePanel moves the system slider, and to true by the mute
     * button. The slider's handler then skips saving that change and clears the flag after each
     * call.
     */
    private boolean syncing = false;

    /**
     * Player row level from 0 to 100, or the negated level from before a mute by the row 0 toggle;
     * 100 when nothing is saved.
     */
    public static int getPlayerVolume(Context context)
    {
        return context.getSharedPreferences("RSpreferences" , Context.MODE_PRIVATE).getInt("PlayerVolume", 100);
    }

    public static int getSysVolume(Context context)
    {
        // A raw stream step passed straight to setStreamVolume, and negative after a mute. When
        // nothing or 0 is saved, it is 75 % of the stream's maximum.
        int saved = context.getSharedPreferences("RSpreferences" , Context.MODE_PRIVATE).getInt("SysVolume", 0);
        // With a maximum of 15, 15 * 75 = 1125, and 1125 / 100 = 11 by integer division.
        return saved != 0 ? saved : ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 75 / 100;
    }

    /**
     * context must be a BaseActivity, because it is cast without a check. The repository is
     * created here, and muted starts from the stream's current level.
     */
    public VolumeController(Context context, boolean useTopToast)
    {
        this.context = context;
        this.useTopToast = useTopToast;

        this.activity = (BaseActivity) context;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        this.soundList = new SoundRepository(context);

        this.muted = isSystemSilent();
    }

    private void updateToggle(ToggleButton selector, int position)
    {
        // Row 0 is checked when its volume is 0, every other row when its sound is not playing. A
        // null button or an out-of-range position leaves the button untouched.
        if ( (selector != null) && (position < soundList.getItemCount() ) )
        {
            boolean active;
            if (position == 0 ) {
                active = soundList.getItem(position).volume == 0;
                selector.setChecked(active);
            } else {
                active = !soundList.getItem(position).playing;
                selector.setChecked(active);
            }
        }
    }

    private void showToast(int resId, byte toastLength)
    {
        if (useTopToast) {
            activity.showTopToastResource(resId, toastLength);
        } else {
            activity.showBottomToastResource(resId, toastLength);
        }
    }

    /**
     * Cancels any pending task with cancel(false) and hands the layout and 3500 to a new
     * FadeOutTask, so each interaction replaces the previous task.
     */
    private void startHideTimer(RelativeLayout layout)
    {
        if (hideTask != null) hideTask.cancel(false);
        hideTask = new FadeOutTask();
        hideTask.execute(layout, 3500);
    }

    public static void savePlayerVolume(Context context, int volume)
    {
        // apply() writes in the background, so the value is visible to later reads at once but may
        // not be on disk yet.
        SharedPreferences.Editor localEditor = context.getSharedPreferences("RSpreferences" , Context.MODE_PRIVATE).edit();
        localEditor.putInt("PlayerVolume", volume);
        localEditor.apply();
    }

    public static void saveSysVolume(Context context, int volume)
    {
        SharedPreferences.Editor localEditor = context.getSharedPreferences("RSpreferences" , Context.MODE_PRIVATE).edit();
        localEditor.putInt("SysVolume", volume);
        localEditor.apply();
    }

    private void notifyListener(int position)
    {
        if (listener != null)
            listener.onPositionChanged(position);
    }

    /**
     * Unlike startHideTimer, this also clears the field, so hidePanel starts from an empty slot.
     */
    private void cancelHideTimer()
    {
        if (this.hideTask != null) this.hideTask.cancel(false);
        this.hideTask = null;
    }

    // Возвращает ссылку на слайдер по номеру
    private LinearLayout getSliderRow(int row)
    {
        // default shares case 0, so any row outside 1 to 5, negatives included, returns the player
        // row.
        switch (row)
        {
            case 0:
            default:
                return (LinearLayout) activity.findViewById(R.id.player_slider_row);
            case 1:
                return (LinearLayout) activity.findViewById(R.id.b1_row);
            case 2:
                return (LinearLayout) activity.findViewById(R.id.b2_row);
            case 3:
                return (LinearLayout) activity.findViewById(R.id.b3_row);
            case 4:
                return (LinearLayout) activity.findViewById(R.id.b4_row);
            case 5:
                return (LinearLayout) activity.findViewById(R.id.b5_row);
        }
    }

    // Проверяет, выставлена ли громкость музыкального потока в ноль
    private boolean isSystemSilent()
    {
        return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
    }

    /**
     * Rows 0 and 1 always count as available. Higher rows count only if the activity has a raw
     * resource for the item's index.
     */
    private boolean isItemAvailable(int position)
    {
        if (position > 1)
            return activity.hasRawResource(soundList.getItem(position).index);
        return true;
    }

    /**
     * Re-reads the stream level and updates the shared muted flag as well as returning it.
     */
    public boolean updateMuteState()
    {
        this.muted = isSystemSilent();
        return muted;
    }

    /**
     * The list is emptied before the preset at position is loaded. refreshRows(-1) then redraws
     * all six rows and hides those left without an item.
     */
    public void reloadSounds(int position)
    {
        soundList.clearItems();
        soundList.loadPreset(position);
        refreshRows(-1);
    }

    /**
     * Only rows that hold an item are shown and bound; other rows keep their current visibility.
     * An exception, such as a missing view, is logged and leaves the later rows unbound.
     */
    public void refreshSliders()
    {
        try
        {
            if ( (soundList!= null) && (soundList.getItemCount()>0 ) )
            {
                final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.sliders_container);
                for (int i = 0; i < soundList.getItemCount(); i++)
                {
                    View row = getSliderRow(i);
                    row.setVisibility(View.VISIBLE);
                    final SeekBar slider = (SeekBar) row.findViewById(R.id.selector1_seekbar);
                    final ToggleButton toggle = (ToggleButton) row.findViewById(R.id.selector1_toggle);

                    slider.setMax(100);
                    slider.setEnabled(true);

                    slider.setProgress(soundList.getItem(i).volume);
                    updateToggle(toggle, i);

                    // Строка 1 не получает обработчик нажатия
                    if (i != 1)
                    {
                        // Each iteration captures its own copy of the row number for the click
                        // handler.
                        final int pos0 = i;
                        toggle.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // Row 0 acts as a mute. Muting from 60 saves -60 and sets 0;
                                // unmuting reads back 60 through Math.abs.
                                if (pos0 == 0)
                                {
                                    int currentVolume = getSoundVolume(pos0);
                                    int savedVolume;
                                    if (currentVolume!=0)
                                    {
                                        savedVolume = -currentVolume;
                                        setVolume(pos0, 0);
                                        slider.setProgress(0);
                                    }
                                    else
                                    {
                                        // If no player volume, or 0, was saved, this restores
                                        // the default of 100.
                                        savedVolume = Math.abs(VolumeController.getPlayerVolume(context));
                                        if (savedVolume == 0) savedVolume = 100;
                                        setVolume(pos0, savedVolume);
                                        slider.setProgress(savedVolume);
                                    }
                                    updateToggle(toggle, pos0);
                                    notifyListener(pos0);
                                    // Saves the negated level when muting, or the restored level
                                    // when unmuting.
                                    savePlayerVolume(context, savedVolume);
                                } else {
                                    // The row's button is refreshed before and after
                                    // ImagesActivity handles the toggle. refreshRows then redraws
                                    // the row, including its background drawable.
                                    updateToggle(toggle, pos0);
                                    imagesActivity.onSoundToggled(pos0);
                                    refreshRows(pos0);
                                }
                                startHideTimer(layout);
                            }
                        });
                    }

                    // Captured separately for the seek bar listener, which exists on every row,
                    // row 1 included.
                    final int pos1 = i;
                    slider.setOnSeekBarChangeListener
                    (
                            new SeekBar.OnSeekBarChangeListener()
                            {
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Only user drags change the stored volume; programmatic
                                    // setProgress calls are ignored. Saving waits for
                                    // onStopTrackingTouch.
                                    if (fromUser) {
                                        setVolume(pos1, progress);
                                        updateToggle(toggle, pos1);
                                        notifyListener(pos1);
                                        startHideTimer(layout);
                                    }
                                }
                                public void onStartTrackingTouch(SeekBar seekBar) {}

                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                    int progress = seekBar.getProgress();
                                    // The list can change between binding and release, so the row
                                    // is checked again before it is written.
                                    if ((soundList != null) && (pos1 < soundList.getItemCount()))
                                    {
                                        setVolume(pos1, progress);
                                        soundList.saveItemVolume(pos1);
                                        notifyListener(pos1);
                                        // Row 0 also updates PlayerVolume, so the next unmute
                                        // restores the last dragged level.
                                        if (pos1 == 0) savePlayerVolume(context, progress);
                                    }
                                    updateToggle(toggle, pos1);
                                }
                            }
                    );

                }

            }
        } catch (Exception e) {
            CatchException.logException(e);
        }
    }

    public void setImagesActivity(ImagesActivity activity)
    {
        this.imagesActivity = activity;
    }

    public void setListener(OnPositionChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Clamps to 0 to 100, so 130 becomes 100 and -5 becomes 0. The value is changed in memory
     * only, and positions past the list are ignored.
     */
    public void setVolume(int position, int value)
    {
        if (value < 0)
            value = 0;
        else if (value > 100)
            value = 100;
        if ((this.soundList != null) && (position < this.soundList.getItemCount()))
            this.soundList.getItem(position).volume = value;
    }

    public void saveSoundVolume(int position)
    {
        if (soundList != null)
        {
            soundList.saveItemVolume(position);
        }

    }

    /**
     * Passing -1 redraws rows 0 to 5; any other value redraws only that row, and nothing happens
     * when it is past the list. Row 1 gets a label drawable, rows above 1 get a banner drawable,
     * and row 0 keeps its background.
     */
    public void refreshRows(final int position)
    {
        SeekBar sbVolume;
        AppCompatToggleButton tbToggle;
        View row;
        if (soundList != null)
        {
            if (position == -1)
            {
                for (int i = 0; i <= 5; i++)
                {
                    row = getSliderRow(i);
                    if (row == null) continue;
                    // Rows past the item count are set to GONE, so they take up no layout space.
                    if (i < soundList.getItemCount())
                    {
                        sbVolume = (SeekBar) row.findViewById(R.id.selector1_seekbar);
                        tbToggle = (AppCompatToggleButton) row.findViewById(R.id.selector1_toggle);
                        if (sbVolume != null) sbVolume.setProgress(soundList.getItem(i).volume);
                        if (tbToggle != null )
                        {
                            updateToggle(tbToggle, i);
                            if (i == 1) {
                                tbToggle.setBackgroundResource( ((BaseActivity)context).getLabelDrawableId( soundList.getItem(i).index ) );
                            }
                            if (i > 1) {
                                tbToggle.setBackgroundResource( ((BaseActivity)context).getBannerDrawableId( soundList.getItem(i).index ) );
                            }
                        }
                        row.setVisibility(View.VISIBLE);
                    } else {
                        row.setVisibility(View.GONE);
                    }
                }
            } else {
                if (position < soundList.getItemCount())
                {
                    row = getSliderRow(position);
                    if (row != null) {
                        sbVolume = (SeekBar) row.findViewById(R.id.selector1_seekbar);
                        tbToggle = (AppCompatToggleButton) row.findViewById(R.id.selector1_toggle);
                        if (sbVolume != null) sbVolume.setProgress(soundList.getItem(position).volume);
                        if (tbToggle != null )
                        {
                            updateToggle(tbToggle, position);
                            if (position == 1) {
                                tbToggle.setBackgroundResource( ((BaseActivity)context).getLabelDrawableId( soundList.getItem(position).index ) );
                            }
                            if (position > 1) {
                                tbToggle.setBackgroundResource( ((BaseActivity)context).getBannerDrawableId( soundList.getItem(position).index ) );
                            }
                        }
                        row.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void onPositionChanged(int paramInt)
    {
    }

    /**
     * A newly assigned sound always starts at volume 80 and plays only if it is available. The
     * whole item is then saved.
     */
    public void setSoundState(int position, int soundId, int resourceId)
    {
        if ((this.soundList != null) && (position < this.soundList.getItemCount()))
        {
            this.soundList.getItem(position).index = soundId;
            this.soundList.getItem(position).resourceId = resourceId;
            this.soundList.getItem(position).volume = 80;
            this.soundList.getItem(position).playing = isItemAvailable(position);
            this.soundList.saveItem(position);
        }
    }

    public void toggleSound(int position)
    {
        if ((this.soundList != null) && (position < this.soundList.getItemCount()))
        {
            boolean available = isItemAvailable(position);
            boolean active = this.soundList.getItem(position).playing;

            // A playing sound always stops. A stopped sound starts only if it is available; for
            // example, false and available gives true.
            this.soundList.getItem(position).playing = !active && available;
            this.soundList.saveItemState(position);

            // The toast is shown whenever the item is unavailable, even when the call only stopped
            // it.
            if (!available) {
                this.showToast(R.string.player_unavailable, (byte) 1);
            }
        }
    }

    /**
     * direction is added to the current stream step. A result outside 0 to max is dropped; for
     * example, step 0 with direction -1 leaves the stream at 0. When noFade is false, a panel
     * already on screen is hidden instead of being refreshed.
     */
    public void showVolumePanel(final int direction, boolean noFade, boolean noUpdate)
    {
        int maxVolume, curVolume, newVolume;
        final RelativeLayout container;
        final AppCompatButton sideButton;
        final AppCompatButton muteButton;
        final SeekBar volumeSlider;

        try
        {
            container = (RelativeLayout) activity.findViewById(R.id.sliders_container);
            volumeSlider = (SeekBar) activity.findViewById(R.id.sys_volume);
            sideButton = (AppCompatButton) ((Activity) this.context).findViewById(R.id.sidemute_button);
            muteButton = (AppCompatButton) ((Activity) this.context).findViewById(R.id.sysmute_button);

            // Only the container is checked for null. A missing slider or mute button throws
            // later, and the catch logs it.
            if (container == null) return;
            // Every call rebinds all row listeners and reloads the row values.
            refreshSliders();

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeSlider.setMax(maxVolume);
            volumeSlider.setEnabled(true);

            curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (direction != 0) {
                newVolume = curVolume + direction;
                if ( (newVolume >= 0) && (newVolume <= maxVolume) ) {
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                    curVolume = newVolume;
                }
            }

            // When noUpdate is true, the following setProgress still sets the stream but does not
            // save SysVolume.
            this.syncing = noUpdate;
            volumeSlider.setProgress(curVolume);

            // Смена состояния системной кнопки Вкл/Выкл
            muteButton.setOnClickListener
            (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        int nextVolume;

                        // Stops the slider handler from saving the level set below, because this
                        // click saves nextVolume itself.
                        syncing = true;

                        if (!isSystemSilent()) {
                            // Muting at step 9 saves -9. Unmuting uses Math.abs of the saved
                            // value, or 75 % of the maximum when nothing is saved.
                            nextVolume = -audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            volumeSlider.setProgress(0);
                        } else {
                            nextVolume = Math.abs(getSysVolume(context));
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nextVolume, 0);
                            volumeSlider.setProgress(nextVolume);
                        }

                        muted = isSystemSilent();
                        //---разобраться с кнопкой на экране
                        if (sideButton != null) sideButton.setSelected(muted);
                        muteButton.setSelected(muted);
                        saveSysVolume(context, nextVolume);
                        startHideTimer(container);
                    }
                }
            );

            // The else branch runs when the panel is hidden or noFade is set, so the slider
            // listener is bound only there.
            if ( (container.isShown()) && (!noFade) )
            {
                cancelHideTimer();
                container.setVisibility(View.GONE);
            }
            else
            {
                // Raises the container above its siblings in drawing order.
                container.setZ(10);
                container.setVisibility(View.VISIBLE);
                startHideTimer(container);

                volumeSlider.setOnSeekBarChangeListener
                (
                    new SeekBar.OnSeekBarChangeListener()
                    {
                        // Every change, user or programmatic, sets the stream. Comparing muted
                        // before and after means the toast and vibration fire only when the level
                        // crosses zero.
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                        {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                            boolean silent = isSystemSilent();

                            if ( (muted) && (!silent) ) {
                                showToast(R.string.player_unmuted, (byte)3);
                                Utilities.vibrate(context);
                            }
                            if ( (!muted) && (silent) ) {
                                showToast(R.string.player_muted, (byte)3);
                                Utilities.vibrate(context);
                            }
                            muted = silent;

                            if (sideButton != null) sideButton.setSelected(muted);
                            muteButton.setSelected(muted);

                            // A user's drag is saved once in onStopTrackingTouch; programmatic
                            // changes are saved here unless syncing is set.
                            if (!fromUser) if (!syncing) saveSysVolume(context, progress);
                            startHideTimer(container);
                            syncing = false;
                        }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar)
                        {
                        }
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar)
                        {
                            saveSysVolume(context, seekBar.getProgress());
                        }
                    }
                );

                // Обновление на экране
                container.invalidate();
            }

            // Buttons are resynced on every path, including the one that hides the panel.
            muted = isSystemSilent();
            if (sideButton != null) sideButton.setSelected(muted);
            muteButton.setSelected(muted);
        } catch (Exception e) {
            CatchException.logException(e);
        }
    }

    /**
     * Returns -1 when the position is past the list.
     */
    public int getSoundId(int position)
    {
        if ((this.soundList != null) && (position < this.soundList.getItemCount()))
            return this.soundList.getItem(position).index;
        return -1;
    }

    public int getSoundVolume(int position)
    {
        if ((this.soundList != null) && (position < this.soundList.getItemCount()))
            return this.soundList.getItem(position).volume;
        return 0;
    }

    public int getSoundCount()
    {
        if (this.soundList != null)
        {
            return this.soundList.getItemCount();
        }
        return 0;
    }

    /**
     * No bounds check here; the repository handles the position.
     */
    public int getEffectiveVolume(int position)
    {
        if (this.soundList != null)
        {
            return this.soundList.getEffectiveVolume(position);
        }
        return 0;
    }

    public void hidePanel()
    {
        cancelHideTimer();

        if (activity != null)
        {
            RelativeLayout sliderContainer = (RelativeLayout) activity.findViewById(R.id.sliders_container);
            if(sliderContainer != null) {
                // Uses 100 instead of 3500 and keeps the task in hideTask, so a later start or
                // cancel can stop it.
                hideTask = new FadeOutTask();
                hideTask.execute(sliderContainer, 100);
            }
        }
    }

    /**
     * True only for an in-range item that is marked playing and is also available.
     */
    public boolean isSoundActive(int position)
    {
        if ( ( (soundList != null) && (position < soundList.getItemCount() ) && (soundList.getItem(position).playing) && isItemAvailable(position) ) )
            return true;
        return false;
    }

    public boolean isPanelShown()
    {
        if (activity != null)
        {
            RelativeLayout sliderContainer = (RelativeLayout) activity.findViewById(2131296777);
            // isShown is true only when the view and all its ancestors are visible.
            if ((sliderContainer != null) && (sliderContainer.isShown()))
                return true;
        }
        return false;
    }

}
