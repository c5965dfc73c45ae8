package com.ralrelio.rainsounds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import audio.LikesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the main screen as the launcher does, with two sounds liked, saves
 * a picture of it, taps the play icon and saves a picture of the player it opens. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Screens {
	@Test
	public void launch() throws Exception {
		LikesStore.saveLikes(app(), new ArrayList<>(Arrays.asList(0, 2)));
		MainActivity main = start();
		save(main, "main-screen.png");
		tap(main, R.id.playButton);
		save(player(main), "player.png");
	}

	static void save(Activity a, String name) throws Exception {
		View view = a.getWindow().getDecorView();
		android.util.DisplayMetrics screen = a.getResources().getDisplayMetrics();
		view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, screen.widthPixels, screen.heightPixels);
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		File file = new File("target", name).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
