/*
 * Drives the player screen, ImagesActivity, through the helpers of Screens. open starts the main
 * screen, picks a sound in the selection dialog and builds the player with its MusicService, which
 * the tests then reach through the shared service field. The tests cover three areas. The first is
 * a mixer row's play, volume and sound change, with the preferences these store. The second is the
 * set-as menu, which saves the mix as ringtone, notification and alarm, or sets the sound's
 * picture as wallpaper. The third is a locked sound whose start view leads to installing its
 * module.
 */
package com.ralrelio.rainsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.utils.EdgeToEdgeDialog;
import app.utils.SoundModuleActivity;
import audio.PlayerHolder;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class PlayerToolsJobsTest extends Screens {
	/** Opens the player at a sound through its thumbnail (after the list's header; sound 7 has none). */
	static ImagesActivity open(int sound) {
		MainActivity m = start();
		tap(m, R.id.selectionImageView);
		ListView list = dialog().findViewById(R.id.list_theme);
		// List positions skip the header, so open(1) clicks position 2 while open(14) clicks
		// position 14 itself.
		list.getAdapter().getView(sound < 7 ? sound + 1 : sound, null, list).findViewById(R.id.imageview_theme).performClick();
		// Waits at most 8 steps of 250 ms, two seconds of looper time, for the click to start an
		// Activity; player then builds the one that was asked for.
		for (int i = 0; i < 8 && shadowOf(m).peekNextStartedActivity() == null; i++)
			run(250);
		return player(m);
	}

	/**
	 * Clicks the list item at the given position in the latest AlertDialog, then idles so that
	 * what the click posts runs.
	 */
	static void choose(int item) {
		((AlertDialog) dialog()).getListView().performItemClick(null, item, item);
		idle();
	}

	/**
	 * Looks for the child only inside the view with the given id, so a shared child id such as
	 * soundButton picks the one in that row.
	 */
	static View row(Activity a, int id, int view) {
		return a.findViewById(id).findViewById(view);
	}

	/**
	 * Sets the write-settings app-op for this app's uid and package in Robolectric's
	 * AppOpsManager. The ringtone test sets MODE_ERRORED before the set-as flow and MODE_ALLOWED
	 * once the settings screen has been asked for.
	 */
	static void writeSettings(Activity a, int mode) {
		shadowOf((AppOpsManager) a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, a.getApplicationInfo().uid, a.getPackageName(), mode);
	}

	@Test
	public void soundRowsToggleSetVolumeAndChooseAnotherSound() {
		ImagesActivity p = open(1);
		// Row 2 of sound 1 holds the wind, which stays silent until its button is tapped; the tap
		// must also store "1_Ply_2".
		GroupedAudioPlayers.PlayerEntry wind = service.audioPlayers.getPlayer(2);
		assertFalse(plays(R.raw.wind));
		row(p, R.id.soundrow2LL, R.id.soundButton).performClick();
		assertTrue(wind.playing && plays(R.raw.wind));
		assertTrue(prefs().getBoolean("1_Ply_2", false));

		// One DPAD_RIGHT press on the row's seek bar must leave both the player's volume and the
		// stored "1_Vol_2" at 65.
		row(p, R.id.soundrow2LL, R.id.seekBar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(65, (int) wind.volume);
		assertEquals(65, prefs().getInt("1_Vol_2", 0));

		// Keeps the old PlayerHolder so the check below can tell that choosing another sound
		// replaces the player.
		PlayerHolder old = wind.player;
		row(p, R.id.soundrow2LL, R.id.soundChangeButton).performClick();
		GridView grid = dialog().findViewById(R.id.image_grid);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.sticker_title)).getText().toString());
		assertEquals(List.of("Rain", "Wind", "Ocean waves", "River", "Birds", "Forest", "Campfire", "Summer night", "Crickets", "Waterfall", "Storm", "Creek", "Frogs", "Garden"), titles);
		grid.getAdapter().getView(titles.indexOf("Birds"), null, grid).performClick();
		until(() -> !dialog().isShowing());
		// The stored position is one above the grid index: Birds, at index 4, is saved as 5.
		assertEquals(5, prefs().getInt("1_AddPos_2", 0));
		GroupedAudioPlayers.PlayerEntry birds = service.audioPlayers.getPlayer(2);
		assertNotSame(old, birds.player);
		assertTrue(plays(R.raw.birds));
		// The new sound starts at volume 80, not at the 65 set on the wind before it.
		assertEquals(80, (int) birds.volume);
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmRendersTheMixThroughFfmpeg() throws Exception {
		ImagesActivity p = open(1);
		// With the op refused, choosing ringtone must first show set_as_ringtone_msg and, on its
		// positive button, ask for the write-settings screen.
		writeSettings(p, AppOpsManager.MODE_ERRORED);
		tap(p, R.id.btn_set_as);
		ListView setAs = ((AlertDialog) dialog()).getListView();
		// Row 1 of the set-as menu must show the birds sound's title and icon.
		View notification = setAs.getAdapter().getView(1, null, setAs);
		assertEquals(p.getString(R.string.sound_birds_title), ((TextView) notification.findViewById(R.id.titleText)).getText().toString());
		assertEquals(R.drawable.sound_birds, shadowOf(((ImageView) notification.findViewById(R.id.iconImage)).getDrawable()).getCreatedFromResId());
		choose(0);
		assertEquals(p.getString(R.string.set_as_ringtone_msg), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !dialog().isShowing());
		Intent settings;
		// Other Activities may be started for result first, so the loop takes them until it
		// reaches ACTION_MANAGE_WRITE_SETTINGS.
		do settings = shadowOf(p).getNextStartedActivityForResult().intent;
		while (!Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(settings.getAction()));
		writeSettings(p, AppOpsManager.MODE_ALLOWED);

		ShadowContentResolver media = shadowOf(p.getContentResolver());
		Uri audio = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
		// RingtoneManager types in the menu's order: item 0 ringtone, 1 notification, 2 alarm.
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int t = 0; t < 3; t++) {
			ByteArrayOutputStream ogg = new ByteArrayOutputStream();
			// Round t expects its insert at id t+1, as the default-ringtone check below confirms,
			// and this stream catches the bytes the app writes there.
			media.registerOutputStream(Uri.parse(audio + "/" + (t + 1)), ogg);
			if (t == 0) {
				// The ringtone goes on once the settings screen returns; notification and alarm
				// are chosen again from the menu, now with the op allowed.
				shadowOf(p).receiveResult(settings, Activity.RESULT_OK, null);
			} else {
				tap(p, R.id.btn_set_as);
				choose(t);
			}
			// The mix is rendered off the main thread, so each pass sleeps 50 ms of real time and
			// runs the looper 1 ms for the posted callback, giving up after 30 s; the get below
			// fails if the insert never came.
			for (long end = System.currentTimeMillis() + 30_000; media.getInsertStatements().size() <= t && System.currentTimeMillis() < end; run(1))
				Thread.sleep(50);
			ContentValues values = media.getInsertStatements().get(t).getContentValues();
			assertEquals("thunder.ogg", values.get(MediaStore.MediaColumns.DISPLAY_NAME));
			assertEquals(Uri.parse(audio + "/" + (t + 1)), RingtoneManager.getActualDefaultRingtoneUri(p, types[t]));
			// jaudiotagger reads from a file, so the captured bytes go to a temp file first. The
			// mix must carry the title tag and last more than 20 and at most 25 seconds.
			File file = File.createTempFile("mix", ".ogg");
			Files.write(file.toPath(), ogg.toByteArray());
			AudioFile read = AudioFileIO.read(file);
			assertEquals("Rain Sounds: Thunder", read.getTag().getFirst(FieldKey.TITLE));
			assertTrue(read.getAudioHeader().getPreciseTrackLength() > 20 && read.getAudioHeader().getPreciseTrackLength() <= 25);
		}
	}

	@Test
	public void setAsWallpaperShowsTheSoundsPicture() {
		ImagesActivity p = open(1);
		tap(p, R.id.btn_set_as);
		// Item 3 sets the wallpaper; the wallpaper's centre pixel must equal pixel (36, 64) of the
		// thunder drawable.
		choose(3);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(p)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		Bitmap picture = BitmapFactory.decodeResource(p.getResources(), R.drawable.thunder);
		assertEquals(picture.getPixel(36, 64), wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
	}

	@Test
	public void lockedSoundShowsFinishedStateAndLeadsToUnlock() {
		ImagesActivity p = open(14);
		// btn_next moves from sound 14 to the next sound, which is locked. The start view shows in
		// place of the play button, and no player may be playing.
		tap(p, R.id.btn_next);
		assertEquals(View.VISIBLE, p.findViewById(R.id.playStartView).getVisibility());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.btn_play).getVisibility());
		assertTrue(service.audioPlayers.getPlayerCount() == 0 || !service.audioPlayers.getPlayer(1).player.isPlaying());
		tap(p, R.id.playStartView);
		until(() -> dialog() instanceof EdgeToEdgeDialog && dialog().isShowing());
		// Clicking that view in the dialog must lead to the split-install record listing
		// soundsmodule1. After that, of its sounds only the first pair is enabled: 15, but not 17.
		dialog().findViewById(2131296327).performClick();
		until(() -> app().getSharedPreferences("splitinstall", 0).getStringSet("installed", Set.of()).contains("soundsmodule1"));
		assertTrue(SoundModuleActivity.isSubsetEnabled(p, 15) && !SoundModuleActivity.isSubsetEnabled(p, 17));
	}
}
