package com.ralrelio.rainsounds;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * Holds an android.media.RemoteControlClient, reached through reflection only. If the client
 * cannot be created, getClientObject() returns null and every call below does nothing.
 */
public class ControlClientWrapper {
	private static final String TAG = "ControlClientWrapper";

	private Object clientObject = null;

	public static Class<?> getClientClass(ClassLoader classLoader) throws ClassNotFoundException {
		return classLoader.loadClass("android.media.RemoteControlClient");
	}

	public ControlClientWrapper(PendingIntent mediaButtonIntent) {
		try {
			clientObject = getClientClass(ControlClientWrapper.class.getClassLoader())
					.getConstructor(PendingIntent.class).newInstance(mediaButtonIntent);
		}
		catch (Exception e) {
			Log.e(TAG, "RemoteControlClient unavailable", e);
		}
	}

	public Object getClientObject() {
		return clientObject;
	}

	/**
	 * Sets the playback state (playing, or stopped when false) and opens the client's metadata
	 * editor. The editor's changes take effect on apply().
	 */
	public MetadataEditor setActive(boolean active) {
		Object editor = null;
		if (clientObject != null) {
			try {
				Class<?> clientClass = clientObject.getClass();
				int state = clientClass.getField(active ? "PLAYSTATE_PLAYING" : "PLAYSTATE_STOPPED").getInt(null);
				clientClass.getMethod("setPlaybackState", int.class).invoke(clientObject, state);
				// true starts from empty metadata instead of the previous values
				editor = clientClass.getMethod("editMetadata", boolean.class).invoke(clientObject, true);
			}
			catch (Exception e) {
				Log.e(TAG, "setActive", e);
			}
		}
		return new MetadataEditor(editor);
	}

	/**
	 * Wraps the client's RemoteControlClient.MetadataEditor; a null editor makes it do nothing.
	 */
	public static class MetadataEditor {
		private final Object editor;

		MetadataEditor(Object editor) {
			this.editor = editor;
		}

		/**
		 * key is a bitmap key of the editor; 100 is the artwork.
		 */
		public MetadataEditor setArtwork(int key, Bitmap bitmap) {
			if (editor != null) {
				try {
					editor.getClass().getMethod("putBitmap", int.class, Bitmap.class).invoke(editor, key, bitmap);
				}
				catch (Exception e) {
					Log.e(TAG, "setArtwork", e);
				}
			}
			return this;
		}

		public void apply() {
			if (editor != null) {
				try {
					editor.getClass().getMethod("apply").invoke(editor);
				}
				catch (Exception e) {
					Log.e(TAG, "apply", e);
				}
			}
		}
	}
}
