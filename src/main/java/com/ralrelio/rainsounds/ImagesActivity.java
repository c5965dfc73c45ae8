package com.ralrelio.rainsounds;

import app.utils.ServiceChecker;
import app.utils.SoundModuleActivity;
import app.utils.AppHelper;
import audio.LikesStore;
import audio.RemoteControlHelper;
import audio.RecyclingBitmapDrawable;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.medio.catchexception.CatchException;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.Utilities;
import com.medio.wallpaper.LibraryWallpaperBitmaps;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Random;

/**
 * Audio Player
 */
public class ImagesActivity extends SoundModuleActivity {
	public static boolean debugMode;

	public static int fifteenMinutes = 15*60;
	public static int thirtyMinutes = 30*60;
	public static int oneHour = 60*60;
	
	public static int unsetValue = -171;
	public static int noValue = -1;
	public static final int TIMER_OFF = 0;

	public static int unlockedTint = 0xFFFFFFFF;
	public static int lockedTint = 0xFF808080;
	
	private int position = 0;
	private int setAsType = 0;
	
	private AppCompatButton slideshowButton;
	private boolean serviceBound = false;

	private ToggleButton timerToggle;
	private TextView timerLabel;

	private LinearLayout playerLayout, slideshowLayout;
	private TextView slideshowLabel;
	private int timer = TIMER_OFF;
	private int slideshowTimer = TIMER_OFF;
	
	private ArrayList soundTitles;
	private ArrayList soundFileNames;
	private final ArrayList enabledFlags = new ArrayList();
	private ArrayList favoriteIndices = null;
	private ImageTransitioner imageTransitioner = null;
	private boolean paused = false;
	private boolean controlsHidden = false;
	private boolean permissionDialogShown = false;
	private long executionId = 0;
	private float lastProgress = 0;
	private boolean stopped = false;
	private Uri newRingtoneUri = null;
	private Bitmap artworkBitmap = null;
	
	private MusicService musicService;
	private Intent serviceIntent;
	AudioManager audioManager;
	ControlClientWrapper remoteControlClient;
	
	private boolean hasWriteStoragePermission() {
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			hasPermission = ContextCompat.checkSelfPermission(activityContext,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
		return hasPermission;
	}

	private boolean hasReadContactsPermission() {
		return ContextCompat.checkSelfPermission(activityContext,
				Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean hasWriteContactsPermission() {
		return ContextCompat.checkSelfPermission(activityContext,
				Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean hasReadStoragePermission() {
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			hasPermission = ContextCompat.checkSelfPermission(activityContext,
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
		return hasPermission;
	}
	
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(intent);
		}
	};

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
			serviceBound = false;
			updateTimerLabels();
			Log.e("MusicService", "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
			if (!serviceBound) {
				musicService = binder.getService();
				serviceBound = true;
				int serviceCurrentPosition = musicService.getSavedPosition();
				int previousPosition = position;
				if (serviceCurrentPosition != -1) {
					position = serviceCurrentPosition;
				}
				if (previousPosition != position || !imageTransitioner.isTransitionRunning()) {
					setWallpaperImage('\0');
					updateSoundRows(true);
				}
				musicService.applyState(position, enabledFlags, audioPlayer);
				if (paused) {
					paused = false;
					stopped = paused;
					findViewById(R.id.btn_play).setSelected(paused);
					if (timer != TIMER_OFF) {
						musicService.setTimerValue(timer);
						showBottomToastText(getString(R.string.timer_set_message), (byte) 3);
					}
					if (slideshowTimer != TIMER_OFF) {
						musicService.setSlideshowValue(slideshowTimer);
						showBottomToastText(getString(R.string.slideshow_set_message), (byte) 3);
					}
				}
				timer = musicService.getTimerValue();
				slideshowTimer = musicService.getSlideshowValue();
				updateTimerLabels();
				if (debugMode) {
					Log.d("ImagesActivity", "onServiceConnected");
				}
			}
		}
	};

	private void refreshMediaSession(int position) {
		artworkBitmap = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(activityContext,
				getResources(), getSoundDrawableId(position), displayMetrics.widthPixels,
				displayMetrics.heightPixels, Bitmap.Config.RGB_565);
		
		// prepare media session
		if (remoteControlClient == null) {
			// create an intent that will be broadcast when the media button is pressed
			Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activityContext, 0,
					mediaIntent, PendingIntent.FLAG_IMMUTABLE);
			remoteControlClient = new ControlClientWrapper(pendingIntent);
			RemoteControlHelper.registerClient(audioManager, remoteControlClient);
		}
		
		remoteControlClient.setActive(true)
			.setArtwork(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artworkBitmap)
			.apply();
	}

	private void handleBroadcast(Intent intent) {
		int mPosition = intent.getIntExtra("mPos", 0);
		
		String timerTxt = intent.getStringExtra("timerTxt");
		String slideshowTimerTxt = intent.getStringExtra("slideshowTimerTxt");
		
		boolean prev = intent.getBooleanExtra("previous", false);
		boolean next = intent.getBooleanExtra("next", false);
		boolean forceStop = intent.getBooleanExtra("forceStop", false);
		int newTimerValue = intent.getIntExtra("timer", TIMER_OFF);
		if (forceStop) {
			if (serviceBound) {
				serviceBound = false;
				paused = true;
				stopped = paused;
				stopPlayback();
				unbindService(serviceConnection);
			}
			finishWithResult();
		}
		if (prev || next) {
			position = mPosition;
			setWallpaperImage(prev ? '\u0002' : '\u0001');
			updateFavoriteButton();
			updateSoundRows(true);
		}
		if (serviceBound && timer != newTimerValue) {
			timer = newTimerValue;
			updateTimerLabels();
		}
		setTimerLabelDelayed(timerTxt);
		setSlideshowLabelDelayed(slideshowTimerTxt);
	}
	
	private boolean canWriteSystemSettings() {
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasPermission = Settings.System.canWrite(activityContext);
		}
		return hasPermission;
	}
	
	private void showWriteSettingsDialog() {
		if (canWriteSystemSettings()) {
			mergeAndSaveAsRingtone(position);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AlertDialog.Builder dialogBuilder = AppHelper.createDialogBuilder(activityContext);
			dialogBuilder.setTitle(R.string.permission_required_title);
			dialogBuilder.setMessage(getSetAsLabel());
			dialogBuilder.setPositiveButton(getResources().getString(R.string.allow),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					try {
						startActivityForResult(intent, 24);
					}
					catch (Exception e) {
						CatchException.logException(e);
						showBottomToastText(getString(R.string.settings_open_error), (byte) 1);
					}
				}
			});
			dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			permissionDialog = dialogBuilder.create();
			permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ImagesActivity.this.permissionDialog = null;
					resumeAds();
				}
			});
			permissionDialog.setCancelable(true);
			permissionDialog.setOwnerActivity(this);
			pauseAds();
			permissionDialog.show();
		}
	}
	
	public void mergeAndSaveAsRingtone(final int position) {
		SoundRepository soundSetSnap = new SoundRepository(this);
		soundSetSnap.loadPreset(position);
		final String localSavePath = getFilesDir() +
				File.separator + "MergedRainSounds_" + position + ".ogg";
		final File outFile = new File(localSavePath);
		if (outFile.exists())
			outFile.delete();
		class SoundClip {
			final File file;
			final float volume;
			SoundClip(File file, float volume) {
				this.file = file;
				this.volume = volume;
			}	
		}
		ArrayList<SoundClip> voices = new ArrayList<SoundClip>();
		for (int voiceCount = 0; voiceCount < soundSetSnap.getItemCount(); ++voiceCount) {
			if (soundSetSnap.getItem(voiceCount).playing) {
				File newTempSound = extractRawToOgg(soundSetSnap.getItem(voiceCount).resourceId);
				if (newTempSound != null) {
					voices.add(new SoundClip(newTempSound,
							(float) soundSetSnap.getItem(voiceCount).volume / 100f));
				}
			}
		}

		String filterComplex = "";
		String amix_in = "";
		for (int index = 0; index < voices.size(); ++index) {
			if (index == 0) {
				filterComplex += "amovie=" + voices.get(index).file.getPath() + ":loop=0" +
					",volume=" + String.format(Locale.US, "%.2f", voices.get(index).volume) +
					",asetpts=N/SR/TB" +
					"[" + index + "];";
			}
			else {
				filterComplex += "amovie=" + voices.get(index).file.getPath() + ":loop=0" +
					",volume=" + String.format(Locale.US, "%.2f", (voices.get(index).volume/voices.size())) +
					",asetpts=N/SR/TB" +
					"[" + index + "];";
			}
			amix_in += "[" + index + "]";
		}
		int durationSeconds = 25; // 25 seconds max.
		String ffmpegCommand = "-y -filter_complex " + filterComplex + amix_in +
				"amix=inputs=" + voices.size() + ":duration=longest" +
				",volume=" + voices.size() +
				" -c:a libvorbis -t " + durationSeconds + " " + localSavePath;
		final ArrayList<SoundClip> clips = voices;
		final int mixId = position;
		final ProgressDialog progressDialog = new ProgressDialog(activityContext, R.style.ProgressDialog);
		progressDialog.setMessageText(getString(R.string.saving_message));
		progressDialog.setCancelable(false);
		pauseAds();
		progressDialog.show();
		executionId = FFmpeg.executeAsync(ffmpegCommand, new ExecuteCallback() {
			@Override
			public void apply(long executionId, int returnCode) {
				if (ImagesActivity.this.executionId == executionId) {
					ImagesActivity.this.executionId = 0;
				}
				for (SoundClip clip: clips) {
					if (clip.file != null && clip.file.exists()) {
						clip.file.delete();
					}
				}
				clips.clear();
				progressDialog.dismiss();
				// 0: success, 255: cancelled
				if (returnCode == 0) {
					saveAsRingtone(mixId, localSavePath);
				} else if (returnCode == 255) {
					showBottomToastResource(R.string.canceled, (byte) 3);
				} else {
					showBottomToastText(getString(R.string.error_message) + " 5", (byte) 1);
				}
				resumeAds();
			}
		});
	}
	
	public void previousSound() {
    	if (position == 0) {
    		position = soundTitles.size()-1;
    	}
    	else {
	        position = (position - 1) % soundTitles.size();
    	}
		while (!isSoundEnabled(position)) {
			if (position == 0) {
				position = soundTitles.size()-1;
			}
			else {
		        position = (position - 1) % soundTitles.size();
			}
		}
		setWallpaperImage('\u0002');
		updateFavoriteButton();
		updateSoundRows(true);
		if (getSoundRawId(position) == 0) {
			showFinishedState();
		}
		else {
			showNormalControls();
		}
		if (serviceBound) {
			musicService.setPositionIndex(position);
			musicService.restartSlideshowCountdown();
		}
	}
	
	public void nextSound() {
        position = (position + 1) % soundTitles.size();
		while (!isSoundEnabled(position)) {
            position = (position + 1) % soundTitles.size();
		}
		setWallpaperImage('\u0001');
		updateFavoriteButton();
		updateSoundRows(true);
		if (getSoundRawId(position) == 0) {
			showFinishedState();
		}
		else {
			showNormalControls();
		}
		if (serviceBound) {
			musicService.setPositionIndex(position);
			musicService.restartSlideshowCountdown();
		}
	}
	
	private int getSoundLayoutId(int soundRowNumber) {
		switch (soundRowNumber) {
			case 1:
				return R.id.soundrow1LL;
			case 2:
				return R.id.soundrow2LL;
			case 3:
				return R.id.soundrow3LL;
			case 4:
				return R.id.soundrow4LL;
			case 5:
				return R.id.soundrow5LL;
			default:
				return 0;
		}
	}
	
	public int getSoundDrawableId(int position) {
		return getResources().getIdentifier((String) soundFileNames.get(position), "drawable", getPackageName());
	}
	
	private boolean isSoundEnabled(int position) {
		return getSoundDrawableId(position) != 0 && (Integer) enabledFlags.get(position) != 0 &&
				!((String) soundTitles.get(position)).contentEquals("--");
	}

	public int getSoundRawId(int position) {
		if (!isAvailable(position)) {
			return 0;
		}
		return getResourceId(getApplicationContext(), (String) soundFileNames.get(position), "raw");
	}
	
	private void setSlideshowLabelDelayed(final String slideshowTxt) {
		if (slideshowLabel != null && slideshowTimer != TIMER_OFF) {
			// post with a short delay to ensure the label is refreshed in the UI thread
			slideshowLabel.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (slideshowTimer != TIMER_OFF) {
						slideshowLabel.setText(slideshowTxt);
					}
				}
			}, 25);
		}
	}
	
	private void setTimerLabelDelayed(final String timerTxt) {
		if (timerLabel != null && timer != TIMER_OFF) {
			// post with a short delay to ensure the label is refreshed in the UI thread
			timerLabel.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (timer != TIMER_OFF) {
						timerLabel.setText(timerTxt);
					}
				}
			}, 25);
		}
	}
	
	private void updateFavoriteButton() {
		final AppCompatButton favoriteButton = (AppCompatButton)findViewById(R.id.favoriteButton);
		if (favoriteIndices.contains(position)) {
			favoriteButton.setSelected(true);
		}
		else {
			favoriteButton.setSelected(false);
		}
	}
	
	/**
	 * Updates the display of timer and on-screen label.
	 */
	private void updateTimerLabels() {
		if (timer == TIMER_OFF) {
			if (timerToggle != null) {
				timerToggle.setChecked(false);
			}
			timerLabel.setText(MusicService.formatTime(0));
		}
		else {
			if (timerToggle != null) {
				timerToggle.setChecked(true);
			}
		}

		if (slideshowTimer == TIMER_OFF) {
			if (slideshowButton != null) {
				slideshowButton.setSelected(false);
			}
			if (slideshowLayout != null) {
				slideshowLayout.setVisibility(View.GONE);
			}
			slideshowLabel.setText(MusicService.formatTime(0));
		}
		else {
			if (slideshowButton != null) {
				slideshowButton.setSelected(true);
			}
			if (slideshowLayout != null && !controlsHidden) {
				slideshowLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hidePlayerControls() {
		TransitionManager.beginDelayedTransition((ViewGroup)findViewById(R.id.cl_root));
		findViewById(R.id.soundrowsLL).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_all_mute).setVisibility(View.INVISIBLE);
		findViewById(R.id.favoriteButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_prev).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
		findViewById(R.id.slideshowButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_set_as).setVisibility(View.INVISIBLE);
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final LinearLayout playerLayout = (LinearLayout)this.findViewById(R.id.playerLayout);
			RelativeLayout.LayoutParams params;
			params = (RelativeLayout.LayoutParams)playerLayout.getLayoutParams();
			params.setMargins(0, 80, 0, 0);
			playerLayout.setLayoutParams(params);
		}
		controlsHidden = true;
	}
	
	private void showPlayerControls() {
		TransitionManager.beginDelayedTransition((ViewGroup)findViewById(R.id.cl_root));
		findViewById(R.id.soundrowsLL).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_all_mute).setVisibility(View.VISIBLE);
		findViewById(R.id.favoriteButton).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_prev).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
		findViewById(R.id.slideshowButton).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_set_as).setVisibility(View.VISIBLE);
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final LinearLayout playerLayout = findViewById(R.id.playerLayout);
			RelativeLayout.LayoutParams params;
			params = (RelativeLayout.LayoutParams)playerLayout.getLayoutParams();
			params.setMargins(0, 5, 0, 0);
			playerLayout.setLayoutParams(params);
		}
		controlsHidden = false;
	}
	
	private boolean bindMusicService() {
		Context appContext = getApplicationContext();
		if (ServiceChecker.isMusicServiceRunning(appContext)) {
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			// register broadcast receiver
			IntentFilter filter = new IntentFilter("com.ralrelio.naturesound.broadcast");
			ContextCompat.registerReceiver(appContext, broadcastReceiver, filter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
			return true;
		}
		return false;
	}

	private void startAndBindService() {
		Context appContext = getApplicationContext();
		if (!ServiceChecker.isMusicServiceRunning(appContext)) {
			ContextCompat.startForegroundService(appContext, serviceIntent);
		}
		bindMusicService();
	}
	
	private void unbindMusicService() {
		try {
			// the receiver is registered on the application context
			getApplicationContext().unregisterReceiver(broadcastReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (serviceBound) {
				serviceBound = false;
				unbindService(serviceConnection);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			CatchException.logException(e);
		}
	}
	
	private void stopPlayback() {
		if (serviceBound) {
			musicService.stop();
		}
		unbindMusicService();
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		resetTimers();
	}

	private void toggleTimer() {
		if (timer == TIMER_OFF) {
			showTimerDialog();
		}
		else {
			timer = TIMER_OFF;
			if (serviceBound) {
				musicService.setTimerValue(timer);
				musicService.refreshTimer();
			}
			if (!paused)
				showBottomToastText(getString(R.string.timer_clear_message), (byte) 3);
		}
		updateTimerLabels();
	}

	/**
	 * Clears the running timers.
	 */
	private void resetTimers() {
		if (timer != TIMER_OFF) {
			toggleTimer();
		}
		if (slideshowTimer != TIMER_OFF) {
			toggleSlideshowTimer();
		}
		updateTimerLabels();
		findViewById(R.id.btn_play).setSelected(paused);
	}
	
	private void showTimerDialog() {
		NumberPickerDialog.OnValuesSetListener listener = new NumberPickerDialog.OnValuesSetListener() {
			@Override
			public void onValuesSet(int hours, int minutes) {
				int newTimer = hours*3600 + minutes*60;
				if (newTimer > 0) {
					timer = newTimer;
				    SharedPreferences prefs = getApplicationContext()
				    		.getSharedPreferences("RSpreferences", MODE_PRIVATE);
				    SharedPreferences.Editor editor = prefs.edit();
				    editor.putInt("timerHours", hours);
				    editor.putInt("timerMins", minutes);
				    editor.apply();
				    boolean showMessage = false;
				    if (serviceBound) {
				        musicService.setTimerValue(timer);
				        updateTimerLabels();
				    	showMessage = true;
				    }
				    else {
				    	startAndBindService();
				    }
					setTimerLabelDelayed(MusicService.formatTime(newTimer));
					boolean isDialogShown = RatingDialog.showRatingIfNeeded(ImagesActivity.this, true);
					if (!isDialogShown && showMessage) {
						showBottomToastText(getString(R.string.timer_set_message), (byte) 3);
					}

				}
			}
		};
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("RSpreferences",
				MODE_PRIVATE);
		permissionDialog = new NumberPickerDialog(activityContext, listener,
				prefs.getInt("timerHours",0), prefs.getInt("timerMins",0));
		permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ImagesActivity.this.permissionDialog = null;
				verifyAppIntegrity();
				resumeAds();
			}
		});
		permissionDialog.setTitle(getString(R.string.set_timer));
		permissionDialog.setOwnerActivity((Activity) activityContext);
		pauseAds();
		permissionDialog.show();
	}
	
	private void toggleSlideshowTimer() {
		if (slideshowTimer == TIMER_OFF) {
			showSlideshowTimerDialog();
		}
		else {
			slideshowTimer = TIMER_OFF;
			if (serviceBound) {
				musicService.setSlideshowValue(slideshowTimer);
			}
			if (!paused)
				showBottomToastText(getString(R.string.slideshow_clear_message), (byte) 3);
		}
		updateTimerLabels();
	}
	
	private void showSlideshowTimerDialog() {
		NumberPickerDialog.OnValuesSetListener listener = new NumberPickerDialog.OnValuesSetListener() {
			@Override
			public void onValuesSet(int hours, int minutes) {
				int newTimer = hours*3600 + minutes*60;
				if (newTimer > 0) {
					slideshowTimer = newTimer;
				    SharedPreferences prefs = getApplicationContext()
				    		.getSharedPreferences("RSpreferences", MODE_PRIVATE);
				    SharedPreferences.Editor editor = prefs.edit();
				    editor.putInt("slideshowHours", hours);
				    editor.putInt("slideshowMins", minutes);
				    editor.apply();
				    if (serviceBound) {
				    	musicService.setSlideshowValue(slideshowTimer);
				        updateTimerLabels();
				        showBottomToastText(getString(R.string.slideshow_set_message), (byte) 3);
				    }
				    else {
				    	startAndBindService();
				    }
					setSlideshowLabelDelayed(MusicService.formatTime(newTimer));
				}
			}
		};
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("RSpreferences",
				MODE_PRIVATE);
		permissionDialog = new NumberPickerDialog(activityContext, listener,
				prefs.getInt("slideshowHours",0), prefs.getInt("slideshowMins",0));
		permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ImagesActivity.this.permissionDialog = null;
				verifyAppIntegrity();
				resumeAds();
			}
		});
		permissionDialog.setTitle(getString(R.string.slideshow_set));
		permissionDialog.setOwnerActivity((Activity) activityContext);
		pauseAds();
		permissionDialog.show();
	}
	
	private void showFinishedState() {
		paused = true;
		stopPlayback();
		serviceBound = false;
		
		TransitionManager.beginDelayedTransition((ViewGroup)findViewById(R.id.cl_root));
		final LottieAnimationView finishedView = (LottieAnimationView) findViewById(R.id.completeAnimationView);
		finishedView.removeAllAnimatorListeners();
		finishedView.cancelAnimation();
		finishedView.setMinAndMaxFrame(0, 0);

		findViewById(R.id.btn_set_as).setVisibility(View.INVISIBLE);
		findViewById(R.id.playerLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_play).setVisibility(View.INVISIBLE);
		findViewById(R.id.slideshowButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_all_mute).setVisibility(View.INVISIBLE);
		findViewById(R.id.favoriteButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.soundrowsLL).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_prev).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
		findViewById(R.id.playStartView).setVisibility(View.VISIBLE);

		findViewById(R.id.playStartView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListIterator<SoundModuleRange> it = moduleRanges.listIterator();
				while(it.hasNext()){
					SoundModuleRange range = it.next();
					if (position >= range.startIndex && position <= range.endIndex) {
						findViewById(R.id.btn_start).setEnabled(false);
						findViewById(R.id.btn_next).setEnabled(false);
						findViewById(R.id.btn_prev).setEnabled(false);
						finishedView.removeAllAnimatorListeners();
						finishedView.addAnimatorListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {}
							@Override
							public void onAnimationEnd(Animator animation) {
								finishedView.removeAllAnimatorListeners();
								if (isPurchased() || SoundModuleActivity.isSubsetEnabled(activityContext, position)) {
									onTrackNameChanged(range.moduleName);
								}
								else {
									finishedView.setMinAndMaxFrame(0, 0);
									showInstallPrompt(range.moduleName, position);
								}
							}
							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}
						});
						finishedView.setMinAndMaxFrame(0, 28);
						finishedView.setSpeed(scaleMax);
						finishedView.playAnimation();
						break;
					}
				}
			}
		});
		if (isPurchased() || SoundModuleActivity.isSubsetEnabled(activityContext, position)) {
			findViewById(R.id.card_ad).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.card_ad).setVisibility(View.VISIBLE);
		}
		
		final LottieAnimationView loadingView = (LottieAnimationView) findViewById(R.id.loadingView);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setSpeed(scaleDefault);
		loadingView.playAnimation();
	}
	
	private void showNormalControls() {
		TransitionManager.beginDelayedTransition((ViewGroup)findViewById(R.id.cl_root));
		if (!controlsHidden) {
			findViewById(R.id.btn_set_as).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
			findViewById(R.id.slideshowButton).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_all_mute).setVisibility(View.VISIBLE);
			findViewById(R.id.favoriteButton).setVisibility(View.VISIBLE);
			findViewById(R.id.soundrowsLL).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_prev).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.btn_prev).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.playStartView).setVisibility(View.GONE);
		findViewById(R.id.playerLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
		
		if (paused && !stopped) {
			paused = false;
			stopped = paused;
			startAndBindService();
			findViewById(R.id.btn_play).setSelected(paused);
		}
	}

	private void updateSoundVolume(int position) {
		if (serviceBound) {
			musicService.setSoundVolume(position, audioPlayer.getEffectiveVolume(position));
		}
		if (position == 0) {
			for (int pos = 1; pos < audioPlayer.getSoundCount(); ++pos)
			{
				if (serviceBound && !audioPlayer.isSoundActive(pos)) {
					musicService.setSoundVolume(pos, audioPlayer.getEffectiveVolume(pos));
				}
			}
		}
	}

	private void refreshSoundRow(int soundRowNumber) {
		if (soundRowNumber > 0 && soundRowNumber <= 5) {
			View soundRowLL = (LinearLayout)findViewById(getSoundLayoutId(soundRowNumber));
			if (soundRowNumber < audioPlayer.getSoundCount()) {
				if (soundRowLL == null) {
					return;
				}
				soundRowLL.setVisibility(View.VISIBLE);
				AddSoundToggleButton mButton = (AddSoundToggleButton)soundRowLL.findViewById(R.id.soundButton);
				if (mButton != null) {
				    mButton.setChecked(audioPlayer.isSoundActive(soundRowNumber));
					int soundIconResourceId = audioPlayer.getSoundId(soundRowNumber);
					if (soundIconResourceId != noValue) {
						if (soundRowNumber == 1) {
							mButton.setBackgroundResource(getLabelDrawableId(soundIconResourceId));
						}
						else {
							mButton.setBackgroundResource(getBannerDrawableId(soundIconResourceId));
						}
					}
				}
				SeekBar mSeekBar = (SeekBar)soundRowLL.findViewById(R.id.seekBar);
				if (mSeekBar != null) {
					int volume = audioPlayer.getSoundVolume(soundRowNumber);
					mSeekBar.setProgress(volume);
				}
			}
			else {
				if (soundRowLL != null) {
					soundRowLL.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void updateSoundRows(boolean updateSelectedSound) {
		if (updateSelectedSound) {
			audioPlayer.reloadSounds(position);
		} else {
			audioPlayer.saveSoundVolume(noValue);
		}

		for (int soundRowNumber = 1; soundRowNumber <= 5; ++soundRowNumber) {
			View soundRowLL = (LinearLayout)findViewById(getSoundLayoutId(soundRowNumber));
			if (soundRowNumber < audioPlayer.getSoundCount()) {
				if (soundRowLL == null) {
					continue;
				}
				soundRowLL.setVisibility(View.VISIBLE);
				AddSoundToggleButton mButton = (AddSoundToggleButton) soundRowLL.findViewById(R.id.soundButton);
				ToggleButton mChangeSoundButton = (ToggleButton) soundRowLL.findViewById(R.id.soundChangeButton);
				if (mButton != null) {
					mButton.setChecked(audioPlayer.isSoundActive(soundRowNumber));
					if (soundRowNumber == 1) {
						mButton.setBackgroundResource(getLabelDrawableId(audioPlayer.getSoundId(soundRowNumber)));
					} else {
						mButton.setBackgroundResource(getBannerDrawableId(audioPlayer.getSoundId(soundRowNumber)));
						final int rowNumber = soundRowNumber;
						mButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								onSoundToggled(rowNumber);
								int soundIconResourceId = audioPlayer.getSoundId(rowNumber);
								if (soundIconResourceId != noValue) {
									v.setBackgroundResource(getBannerDrawableId(soundIconResourceId));
								}
								audioPlayer.saveSoundVolume(rowNumber);
							}
						});
					}
					mChangeSoundButton.setVisibility(soundRowNumber != 1 ? View.VISIBLE : View.GONE);
					final int finalSoundRowNumber = soundRowNumber;
					mChangeSoundButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Launch ImageChooserDialog to select a different sound
							int selectedIndex = resourceNames.indexOf(soundFileNames.get(position));
							permissionDialog = new ImageChooserDialog(ImagesActivity.this, position,
									finalSoundRowNumber, selectedIndex);
							permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									resumeAds();
								}
							});
							permissionDialog.setOwnerActivity(ImagesActivity.this);
							pauseAds();
							permissionDialog.show();
						}
					});
				}
				SeekBar mSeekBar = (SeekBar)soundRowLL.findViewById(R.id.seekBar);
				if (mSeekBar != null) {
					mSeekBar.setMax(100);
					int volume = audioPlayer.getSoundVolume(soundRowNumber);
					mSeekBar.setProgress(volume);
					final int soundIndex = soundRowNumber;
					mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
							if (fromUser) {
								audioPlayer.setVolume(soundIndex, value);
								updateSoundVolume(soundIndex);
								audioPlayer.saveSoundVolume(soundIndex);
							}
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							audioPlayer.setVolume(soundIndex, seekBar.getProgress());
							audioPlayer.refreshRows(soundIndex);
							audioPlayer.saveSoundVolume(soundIndex);
						}
					});
				}
			}
			else {
				if (soundRowLL != null) {
					soundRowLL.setVisibility(View.GONE);
				}
			}
		}
	}

	private static boolean isWritableDirectory(File dirs) {
		File file = new File(dirs.getAbsolutePath());
        return (!file.exists() ? file.mkdir() : true) & file.isDirectory() & file.canWrite();
	}
	
	@SuppressWarnings("StringConcatenationInLoop")
	public static File findStorageDirectory(Context context, String type) {
		String dirsPath = Environment.getExternalStorageDirectory().getPath();
        if (!dirsPath.endsWith("/")) dirsPath += "/";
		//
        // First: try getExternalStorageDirectory()/type
        //
		File file = new File(dirsPath+type);
        if (isWritableDirectory(file)) return file;
		file = Environment.getExternalStoragePublicDirectory(type);
        if (isWritableDirectory(file)) return file;
        //
		// Second: try the roots of the app-specific external directories
		//
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir != null) {
					String pathWithAndroid = dir.getPath();
					String[] splitted = pathWithAndroid.split("/Android");
					String givenType = splitted[0]+"/"+type;
					file = new File(givenType);
            		if (isWritableDirectory(file)) {
						return file;
					}
				}
			}
		}
		File storageDirectory = new File("/storage/");
		File[] storageDirectories = storageDirectory.listFiles();
		if (storageDirectories != null) {
			for (File storage: storageDirectories) {
				if (storage != null) {
					String given2Type = storage.getAbsolutePath() + "/" + type;
					file = new File(given2Type);
            		if (isWritableDirectory(file)) {
						return file;
					}
				}
			}
		}
		// Then: look through the mount table
		String mount = "";
		try {
			Process process = new ProcessBuilder()
					.command("mount")	
					.redirectErrorStream(true)
					.start();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[1024];
			int read;
			while((read = is.read(buffer)) != -1){
				mount = mount + new String(buffer, 0, read);
			}
			is.close();
			process.waitFor();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		if (!mount.trim().isEmpty()) {
			String[] lines = mount.split("\n");
	        for (String line : lines) {
	            if (line.toLowerCase().contains("/dev/block/vold")) {
	                String[] fields = line.split(" ");
	                for (String value : fields) {
	                    if (value.startsWith("/") &&
	                            !value.toLowerCase(Locale.US).contains("vold")) {
	        	        	    String testedDir;
	                		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                	        String regex = ".*[0-9a-f]{4}[-][0-9a-f]{4}";
	                			if (value.toLowerCase().matches(regex)) {
	                        		testedDir = value + "/" + type;
	                                file = new File(testedDir);
	                        		if (isWritableDirectory(file)) return file;
	                    		}
	                		}
	                		else if ((value.toLowerCase().contains("ext") ||
	                                    value.toLowerCase().contains("sdcard"))) {
	                        	testedDir = value + "/" + type;
	                            file = new File(testedDir);
	                    		if (isWritableDirectory(file)) return file;
	                    	}
	        	        }
	                }
	            }
	        }
	        for (String line : lines) {
	    	    if (!line.toLowerCase(Locale.US).contains("asec") &&
	    			    line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
	                String[] fields = line.split(" ");
	                for (String value : fields) {
	                    if (value.startsWith("/") &&
	                            !value.toLowerCase(Locale.US).contains("vold")) {
	        	        	    String mTestedDir = value + "/" + type;
	                            file = new File(mTestedDir);
	                    		if(isWritableDirectory(file)) return file;
	        	        }
	                }
	    	    }
	        }
		}
        // Finally: try well-known paths to a removable card
        String env = System.getenv("SECONDARY_STORAGE");
        if (env == null || env.length() == 0) {
            env = System.getenv("EXTERNAL_SDCARD_STORAGE");
            if (env == null) env = "";
        }
        List<String> otherDirs = Arrays.asList("/HWUserData",
        		"/LocalDisk", "/FAT", "/mnt/emmc", "/mnt/ext_card", "/mnt/extern_sd", "/mnt/extsd",
        		"/mnt/ext_sd", "/mnt/ext_sdcard", "/mnt/external", "/mnt/external1", "/mnt/external_sd",
        		"/mnt/external_sdcard", "/mnt/externalSdCard", "/mnt/extsdcard", "/mnt/extSdCard",
        		"/mnt/flash", "/mnt/media", "/mnt/media_rw/sdcard1", "/mnt/nand", "/mnt/sdcard",
        		"/mnt/sdcard/_ExternalSD", "/mnt/sdcard/ext_sd", "/mnt/sdcard/extStorages/SdCard",
        		"/mnt/sdcard/external_sd", "/mnt/sdcard/external_sdcard", "/mnt/sdcard/SD_CARD",
        		"/mnt/sdcard/sdcard1", "/mnt/sdcard/sdcard2",
        		"/mnt/sdcard/tflash", "/mnt/sdcard/removable_sdcard", "/mnt/sdcard-ext", "/mnt/sdcard2",
        		"/removable/microsd", "/Removable/MicroSD", "/Removable/SD", "/sdcard/sd", "/storage/sdcard0",
        		"/storage/sdcard0/external_sdcard", "/storage/sdcard1", "/storage/extsdcard", "/storage/extSdCard",
        		"/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1",
        		"/storage/usbcard1", "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext3",
        		"/media/external", "/media/external/audio/media", env);
        for (String otherDir : otherDirs) {
            String otherPath = otherDir + "/" + type;
            file = new File(otherPath);
    		if (isWritableDirectory(file)) return file;
        }
        return null;
	}
	
	private void showStoragePermissionDialog() {
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			AppHelper.setGenericPreference(activityContext, permission);
		}

		AlertDialog.Builder dialogBuilder = AppHelper.createDialogBuilder(activityContext);
		dialogBuilder.setTitle(R.string.permission_required_title);
		dialogBuilder.setMessage(getString(R.string.permission_storage));
		dialogBuilder.setPositiveButton(getResources().getString(R.string.allow),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
						(
							!AppHelper.isPermissionPermanentlyDenied(
								ImagesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
						)
				){
					permissionDialogShown = true;
					ActivityCompat.requestPermissions(ImagesActivity.this,
							new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
				}
				else {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					try {
						startActivityForResult(intent, 30);
					}
					catch (Exception e) {
						CatchException.logException(e);
						showBottomToastText(getString(R.string.settings_open_error), (byte) 1);
					}
				}
			}
		});
		dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		permissionDialog = dialogBuilder.create();
		permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ImagesActivity.this.permissionDialog = null;
				if (!permissionDialogShown) resumeAds();
			}
		});
		permissionDialog.setCancelable(true);
		permissionDialog.setOwnerActivity(this);
		pauseAds();
		permissionDialogShown = false;
		permissionDialog.show();
	}

	private void showContactsPermissionDialog() {
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			AppHelper.setGenericPreference(activityContext, permission);
		}
		permission = Manifest.permission.READ_CONTACTS;
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			AppHelper.setGenericPreference(activityContext, permission);
		}

		AlertDialog.Builder dialogBuilder;
		String permissionStr = getString(R.string.permission_contact);
		if (!hasReadStoragePermission()) {	
			permissionStr += "\n\n" + getString(R.string.permission_storage);
		}
		dialogBuilder = AppHelper.createDialogBuilder(activityContext);
		dialogBuilder.setTitle(R.string.permission_required_title);
		dialogBuilder.setMessage(permissionStr);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.allow),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
						(AppHelper.isPermissionPermanentlyDenied(
								ImagesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
								AppHelper.isPermissionPermanentlyDenied(
										ImagesActivity.this, Manifest.permission.READ_CONTACTS))
				) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					try {
						startActivityForResult(intent, 29);
					}
					catch (Exception e) {
						CatchException.logException(e);
						showBottomToastText(getString(R.string.settings_open_error), (byte) 1);
					}
				}
				else {
					permissionDialogShown = true;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						ActivityCompat.requestPermissions(ImagesActivity.this, new String[] {
							Manifest.permission.READ_CONTACTS,
							Manifest.permission.WRITE_CONTACTS,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, 23);
					}
					else {
						ActivityCompat.requestPermissions(ImagesActivity.this, new String[] {
							Manifest.permission.READ_CONTACTS,
							Manifest.permission.WRITE_CONTACTS
						}, 23);
					}
				}
			}
		});
		dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		permissionDialog = dialogBuilder.create();
		permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ImagesActivity.this.permissionDialog = null;
				if (!permissionDialogShown) 
					resumeAds();
			}
		});
		permissionDialog.setCancelable(true);
		permissionDialog.setOwnerActivity(this);
		pauseAds();
		permissionDialogShown = false;
		permissionDialog.show();
	}
	
	private void showSetAsDialog() {
		final AlertDialog.Builder dialogBuilder = AppHelper.createDialogBuilder(activityContext);
		final SoundList options = new SoundList(activityContext);
		dialogBuilder.setSingleChoiceItems(new SoundAdapter(activityContext, R.layout.layout_set_as_item, options), -1,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setAsType = options.items[which].level;
				// 5: wallpaper, 3: contact ringtone
        		if (setAsType == 5) {
					resumeAds();
					setAsWallpaper();
        		}
				else if (setAsType == 3) {
					if (hasWriteStoragePermission() && hasReadContactsPermission() && hasWriteContactsPermission()) {
						mergeAndSaveAsRingtone(position);
					}
					else {
						showContactsPermissionDialog();
					}
				}
				else {
					if (hasWriteStoragePermission()) {
						showWriteSettingsDialog();
					}
					else {
						showStoragePermissionDialog();
					}
				}
				dialog.dismiss();
			}
		});

		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				resumeAds();
			}
		});

		pauseAds();
		permissionDialog = dialogBuilder.create();
		permissionDialog.setOwnerActivity((Activity)activityContext);
		permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ImagesActivity.this.permissionDialog = null;
				verifyAppIntegrity();
			}
		});
		permissionDialog.show();
	}
	
	private String getArtistName() {
		return getPackageName();
	}
	
	private String getSetAsLabel() {
		if (setAsType == 3) {
			return getString(R.string.set_as_contact_msg);
		}
		else if (setAsType == 4) {
			return getString(R.string.set_as_alarm_msg);
		}
		else if (setAsType == 2) {
			return getString(R.string.set_as_notification_msg);
		}
		return getString(R.string.set_as_ringtone_msg);
	}
	
	String getSetAsSuccessLabel() {
		if (setAsType != 4) {
			return getString(R.string.set_as_success);
		}
		return getString(R.string.set_as_alarm_success);
	}

	private File createTaggedOggCopy(File sourceFile, String title) {
		String localSavePath = getFilesDir() +
				File.separator + String.format(Locale.ENGLISH, "tmpsound%02d.ogg",
					(new Random()).nextInt(100));
		final String localFileName = localSavePath.substring(localSavePath.lastIndexOf(File.separator) + 1);
        FileOutputStream fos = null;
		try {
			fos = openFileOutput(localFileName, Context.MODE_PRIVATE);
			int size = (int) sourceFile.length();
			byte[] bytes = new byte[size];
			try {
				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sourceFile));
				buf.read(bytes, 0, size);
				buf.close();
				fos.write(bytes);
			} catch (IOException e) {
				CatchException.logException(e);
			}
		} catch (Exception e) {
			CatchException.logException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			File outputFile = new File(localSavePath);
			TagOptionSingleton.getInstance().setAndroid(true);
			AudioFile audioFile = AudioFileIO.read(outputFile);
			audioFile.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, title);
			audioFile.commit();
			return outputFile;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (TagException e) {
			e.printStackTrace();
		} catch (ReadOnlyFileException e) {
			e.printStackTrace();
		} catch (InvalidAudioFrameException e) {
			e.printStackTrace();
		} catch (CannotWriteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public File extractRawToOgg(int soundRawId) {
		AssetFileDescriptor rawFileDescriptor = null;
		try {
			rawFileDescriptor = getApplicationContext().getResources().openRawResourceFd(soundRawId);
		} catch (Resources.NotFoundException ex) {
			CatchException.logException(ex);
		}

		String localSavePath = getFilesDir() +
				File.separator + soundRawId + ".ogg";
		final String localFileName = localSavePath.substring(localSavePath.lastIndexOf(File.separator) + 1);
        FileOutputStream fos = null;
		try {
			fos = openFileOutput(localFileName, Context.MODE_PRIVATE);
			int size = (int) rawFileDescriptor.getLength();
			byte[] bytes = new byte[size];
			try {
				BufferedInputStream buf = new BufferedInputStream(rawFileDescriptor.createInputStream());
				buf.read(bytes, 0, size);
				buf.close();
				fos.write(bytes);
			} catch (IOException ex) {
				CatchException.logException(ex);
				deleteFile(localFileName);
			}
		} catch (Exception ex) {
			CatchException.logException(ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		File outputFile = new File(localSavePath);
		if (outputFile.exists()) {
			return outputFile;
		}
		return null;
	}

	private long findExistingMediaId(Uri storageUri, String filePath, ContentResolver contentResolver,
			String relativePath) {
		long existingMedia = -1;
		Cursor cursor = null;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				String[] projection = new String[] { MediaStore.Audio.Media._ID };
				cursor = contentResolver.query(storageUri, projection,
						MediaStore.MediaColumns.DATA + " LIKE ?", new String[] { filePath }, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(projection[0]);
					existingMedia = cursor.getLong(columnIndex);
				}
			}
			else {
				String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DATA };
				cursor = contentResolver.query(storageUri, projection,
						MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?",
						new String[] { relativePath + "/" }, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int columnIndex = cursor.getColumnIndex(projection[1]);
						String rowFilePath = cursor.getString(columnIndex);
						if (rowFilePath != null && rowFilePath.contains(filePath)) {
							columnIndex = cursor.getColumnIndex(projection[0]);
							existingMedia = cursor.getLong(columnIndex);
							break;
						}
					} while (cursor.moveToNext());
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return existingMedia;
	}

	@SuppressLint("Recycle")
	protected void saveAsRingtone(int position, String tmpLocalFile) {
		final String mNewFileTitle = getString(R.string.narrator_name) +
				": " + (String) soundTitles.get(position);
		// set-as types: 1 ringtone, 2 notification, 3 contact, 4 alarm
		String ringtoneStorageDirectory = Environment.DIRECTORY_RINGTONES;
		if (setAsType == 2) {
			ringtoneStorageDirectory = Environment.DIRECTORY_NOTIFICATIONS;
    	}
		else if (setAsType == 3) {
				ringtoneStorageDirectory = Environment.DIRECTORY_RINGTONES;
    	}
    	else if (setAsType == 4) {
			ringtoneStorageDirectory = Environment.DIRECTORY_ALARMS;
    	}
    	
    	newRingtoneUri = null;
    	final String mNewFileName = (String) soundFileNames.get(position);
		ContentResolver contentResolver = getContentResolver();
        
        File mSourceFile = new File(tmpLocalFile);
        final ContentValues newValues = new ContentValues();
        long currentSoundStorageId = -1;
        if (setAsType == 1) {
        	newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } 
        else if (setAsType == 2) {
        	newValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        } 
        else if (setAsType == 3) {
        	newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        else if (setAsType == 4) {
        	newValues.put(MediaStore.Audio.Media.IS_ALARM, true);
        } 
        else {
        	newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        	newValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        	newValues.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File fileFolder = findStorageDirectory(activityContext, ringtoneStorageDirectory);
            
            if (fileFolder == null) {
            	showBottomToastText(getString(R.string.error_message) + " 1", (byte) 1);
            	return;
            }
	        File fileNewRingtone = 
	        		new File(fileFolder, mNewFileName + ".ogg");
	        if (fileNewRingtone.exists()) fileNewRingtone.delete();
            // Copying contents of the mixed file to the new file
	        try{
	            byte[] buffer = new byte[1024];
	            FileInputStream fin = new FileInputStream(mSourceFile);
	            FileOutputStream fout = new FileOutputStream(fileNewRingtone);
	
	            int data = fin.read(buffer);
	            // If the stream ends, an integral value -1 will be returned
	            while(data != -1)
	            {
	                fout.write(buffer,0,data);
	                data = fin.read(buffer);
	            }
	            fout.close();
	            fin.close();

	        }
	        catch (IOException ex) {
	        	if (Utilities.isDebugable(activityContext)) {
	        		ex.getMessage();
	        	}
	            CatchException.logException(ex);
  	        	showBottomToastResource(R.string.media_not_found, (byte) 1);
  	        	return;
	        }
	        Uri finalUriForPath = MediaStore.Audio.Media.getContentUriForPath(
					fileNewRingtone.getAbsolutePath());
	        currentSoundStorageId = findExistingMediaId(finalUriForPath,
	        		fileNewRingtone.getAbsolutePath(), contentResolver, ringtoneStorageDirectory);
	        if (currentSoundStorageId == -1) {
		        try {
	        		newValues.put(MediaStore.MediaColumns.DATA, fileNewRingtone.getAbsolutePath());
			        newValues.put(MediaStore.MediaColumns.TITLE, mNewFileTitle);
			        newValues.put(MediaStore.MediaColumns.SIZE, fileNewRingtone.length());
			        newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
			        newValues.put(MediaStore.Audio.Media.ARTIST, getArtistName());
            		newValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
	        		newRingtoneUri = contentResolver.insert(finalUriForPath, newValues);
		        }
		        catch (Exception ex) {
		            CatchException.logException(ex);
		        }
	        }
	        else {
	        	try {
			        newValues.put(MediaStore.MediaColumns.TITLE, mNewFileTitle);
			        newRingtoneUri = ContentUris.withAppendedId(finalUriForPath,
			        		currentSoundStorageId);
			        contentResolver.update(newRingtoneUri, newValues, null, null);
			    }
			    catch (Exception ex) {
			    	CatchException.logException(ex);
			    }
	        }
        }
        else {
        	final Uri uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

			currentSoundStorageId = findExistingMediaId(uri, mNewFileName,
					contentResolver, ringtoneStorageDirectory);
			if (currentSoundStorageId == -1) { // new entry
				File taggedSoundFile = createTaggedOggCopy(mSourceFile, mNewFileTitle);
				long fileSize;
				if (taggedSoundFile != null) {
					fileSize = taggedSoundFile.length();
				}
				else {
					fileSize = mSourceFile.length();
				}
				try {
        	        newValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
        	        		mNewFileName + ".ogg");
			        newValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
			        		ringtoneStorageDirectory);
			        newValues.put(MediaStore.MediaColumns.SIZE, fileSize);
			        newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
			        newValues.put(MediaStore.Audio.Media.ARTIST, getArtistName());
            		newValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
        	        
  	        		newRingtoneUri = contentResolver.insert(uri, newValues);

    	    	    try (OutputStream fout = getContentResolver().openOutputStream(newRingtoneUri)) {
		    			int size = (int) fileSize;
		    			byte[] bytes = new byte[size];
		    			try {
		    				BufferedInputStream buf;
       	        			if (taggedSoundFile != null) {
		    					buf = new BufferedInputStream(new FileInputStream(taggedSoundFile.getPath()));
       	        			}
       	        			else {
		    					buf = new BufferedInputStream(new FileInputStream(mSourceFile));
		    				}
		    				buf.read(bytes, 0, size);
		    				buf.close();
		    				fout.write(bytes);
		    				fout.close();
		    				fout.flush();
		    			} catch (IOException e) {
		    				CatchException.logException(e);
		    				showBottomToastResource(R.string.media_not_found, (byte) 1);
		    				if (taggedSoundFile != null) {
		    					taggedSoundFile.delete();
		    				}
		    				return;
		    			}
    	    	    } catch (Exception ex) {
	                	CatchException.logException(ex);
  	        		    showBottomToastResource(R.string.write_error, (byte) 1);
  	        		    if (taggedSoundFile != null) {
  	        		    	taggedSoundFile.delete();
  	        		    }
  	        		    return;
	                }
	            } catch (Exception ex) {
	            	CatchException.logException(ex);
	            }
	            // delete the tagged copy
         	   	if (taggedSoundFile != null) {
         	   		taggedSoundFile.delete();
         	   	}
			}
			else
			{
			 	File taggedSoundFile = createTaggedOggCopy(mSourceFile, mNewFileTitle);
       	        if (taggedSoundFile != null) {
					long fileSize = taggedSoundFile.length();
					try {
        	        	newValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        	        	newRingtoneUri = ContentUris.withAppendedId(
        	        			uri, currentSoundStorageId);
    	        		contentResolver.update(newRingtoneUri, newValues, null, null);

    	        	    try (OutputStream fout = getContentResolver().openOutputStream(newRingtoneUri)) {
       	        			int size = (int) fileSize;
		        			byte[] bytes = new byte[size];
		        			try {
		        				BufferedInputStream buf = new BufferedInputStream(
		        					new FileInputStream(taggedSoundFile.getPath()));
		        				buf.read(bytes, 0, size);
		        				buf.close();
		        				fout.write(bytes);
		        				fout.close();
        						fout.flush();
		        			} catch (IOException e) {
		        				CatchException.logException(e);
		        			}
    		    	    } catch (Exception ex) {
		                	CatchException.logException(ex);
	                    }
				        newValues.clear();
        	        	newValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
		            } catch (Exception ex) {
    		            CatchException.logException(ex);
		            }
					// delete the tagged copy
        	   		taggedSoundFile.delete();
       	        }
			    try {
			        newRingtoneUri = ContentUris.withAppendedId(uri, currentSoundStorageId);
			        contentResolver.update(newRingtoneUri, newValues, null, null);
			    } catch (Exception ex) {
			    	CatchException.logException(ex);
			    }
			}
        }
	    if (newRingtoneUri == null) {
    	    showBottomToastText(getString(R.string.error_message) + " 3", (byte) 1);
    	    return;
	    }
	    try {
	    	if (setAsType == 1) {
	    		final Context context = getApplicationContext();
	    		RingtoneManager.setActualDefaultRingtoneUri(context,
	    				RingtoneManager.TYPE_RINGTONE, newRingtoneUri);
	    		boolean isDialogShown = RatingDialog.showRatingIfNeeded(this, true);
				if (!isDialogShown) {
					showBottomToastText(getSetAsSuccessLabel(), (byte) 2);
				}
	        } 
	        else if (setAsType == 2) {
        		final Context context = getApplicationContext();
        		RingtoneManager.setActualDefaultRingtoneUri(context,
        				RingtoneManager.TYPE_NOTIFICATION, newRingtoneUri);
        		boolean isDialogShown = RatingDialog.showRatingIfNeeded(this, true);
				if (!isDialogShown) {
					showBottomToastText(getSetAsSuccessLabel(), (byte) 2);
				}
	        } 
	        else if (setAsType == 3) {
	            Intent intent = new Intent(Intent.ACTION_PICK);
	            intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, 
	                   ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
	        	startActivityForResult(intent, 73729);
	        }
	        else if (setAsType == 4) {
	    		final Context context = getApplicationContext();
	    		RingtoneManager.setActualDefaultRingtoneUri(context,
	    				RingtoneManager.TYPE_ALARM, newRingtoneUri);
	    		boolean isDialogShown = RatingDialog.showRatingIfNeeded(this, true);
				if (!isDialogShown) {
					showBottomToastText(getSetAsSuccessLabel(), (byte) 2);
				}
	        }
	    }
	    catch (Exception ex) {
            CatchException.logException(ex);
            showBottomToastResource(R.string.write_error, (byte) 3);
	    }
	}
	
	/**
     * Sets the current sound's image as the device wallpaper.
     */
    public void setAsWallpaper() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(activityContext);
		wallpaperManager.setWallpaperOffsetSteps(1.0f, 1.0f);
		wallpaperManager.suggestDesiredDimensions(displayMetrics.widthPixels, displayMetrics.heightPixels);

		int wallpaperWidth = wallpaperManager.getDesiredMinimumWidth();
		int wallpaperHeight = wallpaperManager.getDesiredMinimumHeight();
		if (wallpaperWidth <= 0 || wallpaperHeight <= 0) {
			wallpaperWidth = displayMetrics.widthPixels;
			wallpaperHeight = displayMetrics.heightPixels;
		}

		Bitmap image = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(activityContext,
				getResources(), getSoundDrawableId(position), wallpaperWidth, wallpaperHeight,
				Bitmap.Config.ARGB_8888);
		
		LibraryWallpaperBitmaps wallpaperBitmaps = new LibraryWallpaperBitmaps();
		if (image != null && !image.isRecycled()) {
			image = wallpaperBitmaps.prepareBitmap(wallpaperBitmaps.scaleBitmap(image, "autofill",
					wallpaperManager, displayMetrics, wallpaperWidth, wallpaperHeight),
					wallpaperManager, wallpaperWidth, wallpaperHeight);
			if (image != null && !image.isRecycled()) {
				try {
					wallpaperManager.setBitmap(image);
					showBottomToastResource(R.string.set_as_success, (byte) 2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (image != null && !image.isRecycled()) image.recycle();
    }
	
	@Override
	protected void hideSystemBars() {
		super.hideSystemBars();

		controlsHidden = false;

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		imageTransitioner = new ImageTransitioner(activityContext);
		imageTransitioner.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
		verifyAppIntegrity();
				
		timerToggle = (ToggleButton) findViewById(R.id.timerToggleButton);
		slideshowButton = (AppCompatButton) findViewById(R.id.slideshowButton);
		timerLabel = (TextView) findViewById(R.id.texttimer);
		playerLayout = (LinearLayout) findViewById(R.id.playerLayout);
		slideshowLayout = (LinearLayout) findViewById(R.id.slideshowLayout);
		slideshowLabel = (TextView) findViewById(R.id.slideshowLabel);

		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextSound();
			}
		});
		findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousSound();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		findViewById(R.id.slideshowButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleSlideshowTimer();
			}
		});
		findViewById(R.id.btn_set_as).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetAsDialog();
			}
		});
		findViewById(R.id.favoriteButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View favoriteButton = (AppCompatButton) findViewById(R.id.favoriteButton);
				if (favoriteButton.isSelected()) {
					favoriteButton.setSelected(false);
					while(favoriteIndices.contains(position)) {
						favoriteIndices.remove(
								favoriteIndices.indexOf(position));
					}
				}
				else {
					favoriteButton.setSelected(true);
					favoriteIndices.add(position);
				}
				LikesStore.saveLikes(activityContext, favoriteIndices);
				Utilities.vibrate(activityContext);
				if (favoriteButton.isSelected()) {
					RatingDialog.showRatingIfNeeded(ImagesActivity.this, true);
				}
			}
		});
		findViewById(R.id.btn_all_mute).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioPlayer.showVolumePanel(AudioManager.ADJUST_SAME, false, true);
			}
		});
		findViewById(R.id.timerToggleButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleTimer();
			}
		});
		findViewById(R.id.playerLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTimer();
			}
		});
		
		final AppCompatButton playButton = (AppCompatButton) findViewById(R.id.btn_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paused = !paused;
				stopped = paused;
				if (paused) {
					stopPlayback();
					RatingDialog.showRatingIfNeeded(ImagesActivity.this, true);
				}
				else {
					startAndBindService();
				}
				playButton.setSelected(paused);
			}
		});

		TextView timeTextView = (TextView) findViewById(R.id.texttimer);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "Lato-Black.ttf");
		timeTextView.setTypeface(typeFace);
		playButton.setSelected(paused);
		updateTimerLabels();
		refreshAds(false);
		
		updateFavoriteButton();
		if (getSoundRawId(position) == 0) {
			showFinishedState();
		}
	}

	public void toggleControls() {
		if (audioPlayer.isPanelShown()) {
			audioPlayer.hidePanel();
			return;
		}
		if (getSoundRawId(position) != 0) {
			if (isControlsVisible()) {
				hidePlayerControls();
			}
			else {
				showPlayerControls();
			}
		}
	}

	public boolean isControlsVisible() {
		return !(this.controlsHidden);
	}

	public void setWallpaperImage(char showImage) {
		RecyclingBitmapDrawable wallpaper = new RecyclingBitmapDrawable(this.getResources(),
			BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(activityContext,
				getResources(), getSoundDrawableId(position), displayMetrics.widthPixels,
				displayMetrics.heightPixels, Bitmap.Config.ARGB_8888));
		imageTransitioner.showImage(wallpaper, showImage);
    }
	
	private void enableControls() {
		findViewById(R.id.btn_start).setEnabled(true);
		findViewById(R.id.btn_next).setEnabled(true);
		findViewById(R.id.btn_prev).setEnabled(true);
		if (getSoundRawId(position) == 0) {
			showFinishedState();
		}
		else {
			setWallpaperImage('\0');
			stopped = false;
			showNormalControls();
		}
	}

	private void finishWithResult() {
		if (executionId != 0) {
			FFmpeg.cancel();
		}
		Bundle bundle = new Bundle();
		if (audioPlayer != null && audioPlayer.getSoundCount() > 0) {
			bundle.putInt("playerVolume", audioPlayer.getSoundVolume(0));
		}
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 73729) { // contact picked
			if (resultCode == Activity.RESULT_OK) {
				try {
					if (this.newRingtoneUri != null) {
						// Look up the picked contact
						Uri contactUri = data.getData();
						String[] projection = new String[] {
							ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY
						};
						Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
						cursor.moveToFirst();
						if (cursor.getCount() > 0) {
							String lookupKey = cursor.getString(0);
							cursor.close();
							Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_LOOKUP_URI,
								lookupKey);
							Uri rowUri = ContactsContract.Contacts.lookupContact(
									getContentResolver(), uri);
							if (rowUri != null) {
								ContentValues values = new ContentValues(1);
								values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, this.newRingtoneUri.toString());

								getContentResolver().update(rowUri, values, null, null);
								showBottomToastText(getSetAsSuccessLabel(), (byte) 2);
							}
							else {
								showBottomToastText(getString(R.string.error_message) + " 6", (byte) 1);
								CatchException.log("ImagesActivity::onActivityResult" +
										" Error code: 6");
							}
						}
						else {
							cursor.close();
							showBottomToastText(getString(R.string.error_message) + " 7", (byte) 1);
							CatchException.log("ImagesActivity::onActivityResult" +
									" Error code: 7");
						}
					}
					else {
						showBottomToastText(getString(R.string.error_message) + " 8", (byte) 1);
						CatchException.log("ImagesActivity::onActivityResult" +
								" Error code: 8");
					}
				}
				catch (Exception ex) {
					if (Utilities.isDebugable(activityContext)) {
						ex.getMessage();
					}
        		    CatchException.logException(ex);
        		    showBottomToastText(getString(R.string.error_message) + " 4", (byte) 1);
				}
			}
		}
		else if (requestCode == 29) { // back from settings, contact permissions
			if (hasWriteStoragePermission() && hasReadContactsPermission() && hasWriteContactsPermission()) {
				mergeAndSaveAsRingtone(position);
			}
			else {
				showBottomToastResource(R.string.write_error, (byte) 3);
			}
		}
		else if (requestCode == 30) { // back from settings, storage permission
			if (hasWriteStoragePermission()) {
				showWriteSettingsDialog();
			}
			else {
				showBottomToastResource(R.string.write_error, (byte) 3);
			}
		}
		else if (requestCode == 24) { // back from write settings
			if (canWriteSystemSettings()) {
				mergeAndSaveAsRingtone(position);
			}
			else {
				showBottomToastResource(R.string.write_error, (byte) 3);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
	}
	
	@Override
  	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		imageTransitioner.resetPrimaryView();
		setContentView(R.layout.activity_player);
      	hideSystemBars();
      	updateSoundRows(false);
		setWallpaperImage('\0');
  	}
	
	/**
	 * Restores state information, after the application activity is recreated.
	 * 
	 * @param savedInstanceState Information saved in {@link #onSaveInstanceState(Bundle)}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (debugMode) {
			Toast.makeText(getApplicationContext(),
					"activity onCreate()", Toast.LENGTH_LONG).show();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_player);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Utilities.setStatusbarTransparent(this);
		
		TypedArray selectableFlags = null;
		if (savedInstanceState != null) {
			//recreating rain sounds activity after it was destroyed
			position = savedInstanceState.getInt("position");
			timer = savedInstanceState.getInt("timer");
			paused = savedInstanceState.getBoolean("pause_state", false);
			stopped = paused;
			setAsType = savedInstanceState.getInt("setAsType", 0);
			String newRingtoneUriString = savedInstanceState.getString("newRingtonUri", null);
			if (newRingtoneUriString != null) {
				newRingtoneUri = Uri.parse(newRingtoneUriString);
			}
		}
		else {
			//opening rain sounds activity for the first time
			Intent intent = getIntent();
			position = intent.getIntExtra("mPosition", 0);
		}

		Resources resources = getResources();
		Bundle extra = getIntent().getExtras();

		//Special sound ID 99 for the favorites mix
		byte mixType = 0;
		if (extra != null) {
			mixType = extra.getByte("type");
		}
		
		soundTitles = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.or_551)));
		soundFileNames = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.or_549)));
		favoriteIndices = LikesStore.loadLikes(activityContext);
	    if (mixType != 99) {
	    	selectableFlags = resources.obtainTypedArray(R.array.or_550);
	    }
	    else {
			enabledFlags.clear();
			for (int index = 0; index < soundTitles.size(); ++index) {
				if (favoriteIndices.contains(index)) {
	    	       	enabledFlags.add(1);
				}
				else {
	    	       	enabledFlags.add(0);
				}
			}
		}
		if (selectableFlags != null && mixType < 99) {
			enabledFlags.clear();
			for (int index = 0; index < selectableFlags.length(); ++index) {
				enabledFlags.add(selectableFlags.getInt(index, 0));
			}
			selectableFlags.recycle();
		}
		// Each sound is tried once; with none enabled the given position stays.
		for (int tries = 0; tries < soundTitles.size() && !isSoundEnabled(position); tries++) {
			position = (position + 1) % soundTitles.size();
		}
		updateSoundRows(true);
		
		audioPlayer.setImagesActivity(this);
		audioPlayer.setListener(new OnPositionChangedListener() {
			@Override
			public void onPositionChanged(int soundRowNumber) {
				updateSoundVolume(soundRowNumber);
				refreshSoundRow(soundRowNumber);
			}
		});
		
		serviceIntent = new Intent(getApplicationContext(), MusicService.class);
		serviceIntent.putExtra("isPremiumPurchased", isPurchased());
		hideSystemBars();
		if (savedInstanceState == null && !paused) {
			ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (debugMode) {
				Toast.makeText(getApplicationContext(),
						"activity onDestroy()", Toast.LENGTH_LONG).show();
		}
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (serviceIntent != null) {
				stopService(serviceIntent);
			}
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onLeaveIdle() {}

	@Override
	protected void onTrackNameChanged(String name) {
		if (isModuleInstalled(name)) {
			dismissProgress();
		}
		else {
			findViewById(R.id.card_ad).setVisibility(View.GONE);
			LottieAnimationView progressView = (LottieAnimationView) findViewById(R.id.completeAnimationView);
			if (progressView != null) {
				progressView.setMinAndMaxFrame(30, 30);
			}
			onDownloadProgress(0);
			requestInstall(name);
		}
	}

	/**
	 * When another sound has been chosen for a row of the mix.
	 */
	public void replaceSoundInRow(int mixPosition, int menuPosition, int soundIndex) {
		if (mixPosition == position) {
			int soundRawId = getRawResourceId(soundIndex);
			audioPlayer.setSoundState(menuPosition, soundIndex, soundRawId);
			if (serviceBound) {
				if (musicService != null) {
					musicService.setPositionIndex(position);
				}
			}
			audioPlayer.saveSoundVolume(menuPosition);
			refreshSoundRow(menuPosition);
		}
	}

	public void onSoundToggled(int soundRowNumber) {
		audioPlayer.toggleSound(soundRowNumber);
		if (serviceBound) {
			if (musicService != null) {
				musicService.setPositionIndex(position);
			}
		}
		if (!audioPlayer.isSoundActive(soundRowNumber)) {
			updateSoundVolume(soundRowNumber);
		}
		refreshSoundRow(soundRowNumber);
	}

	@Override
	protected void onDownloadProgress(float progress) {
		LottieAnimationView progressView = (LottieAnimationView) findViewById(R.id.completeAnimationView);
		int offset = 30;
		int progressPos = (int)(progress * 100f + offset);
		if (progressView != null) {
			if (progress > lastProgress) {
				if (progressView.isAnimating()) {
					progressView.setMaxFrame(progressPos);
				}
				else {
					int prevProgressPos = (int)(lastProgress * 100f + offset);
					progressView.setMinAndMaxFrame(prevProgressPos, progressPos);
					progressView.setSpeed(scaleMin);
					progressView.playAnimation();
				}
			}
			lastProgress = progress;
		}
	}

	@Override
	protected void dismissProgress() {
		LottieAnimationView completeView = (LottieAnimationView) findViewById(R.id.completeAnimationView);
		if (completeView != null && completeView.isAnimating()) {
			completeView.addAnimatorListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					enableControls();
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
		else {
			enableControls();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshMediaSession(position);
		if (!paused) {
			unbindMusicService();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
   		super.onRequestPermissionsResult(requestCode, permissions, grantResults); 
        resumeAds();
	    if (requestCode == 23) {
	        for (int grantedIndex = 0; grantedIndex < grantResults.length; ++grantedIndex) {
	        	int grantedPermission = grantResults[grantedIndex];
	        	if (grantedPermission != PackageManager.PERMISSION_GRANTED) {
	        		showBottomToastResource(R.string.write_error, (byte) 3);
	        		return;
	        	}
	        }
	        if (setAsType == 3) {
				mergeAndSaveAsRingtone(position);
			}
			else {
				showWriteSettingsDialog();
			}
   	    }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		updateSoundRows(false);
	}

	@Override
  	protected void onResume() {
		super.onResume();

		if (artworkBitmap != null) {
			artworkBitmap.recycle();
			artworkBitmap = null;
		}
		
		if (!bindMusicService()) {
			paused = true;
			stopped = true;
			resetTimers();
		}
		updateTimerLabels();
  	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
		outState.putInt("timer", timer);
		outState.putBoolean("pause_state", paused);
		outState.putInt("setAsType", setAsType);
		if (newRingtoneUri != null) {
			outState.putString("newRingtonUri", newRingtoneUri.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		setWallpaperImage('\0');
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (debugMode) {
				Toast.makeText(getApplicationContext(),
						"activity onStop()", Toast.LENGTH_LONG).show();
		}

		imageTransitioner.resetPrimaryView();
	}
}
