// Stand-in for mobile-ffmpeg, which no registry serves: the command goes to the machine's own
// ffmpeg program (Debian's ffmpeg package), run off the main thread; the callback gets its exit
// code on the main thread (255 when cancelled).
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FFmpeg {
	private static final String TAG = "FFmpeg";
	private static final int RETURN_CODE_CANCEL = 255;
	private static long lastExecutionId = 0;
	private static long cancelledUpTo = 0;
	private static final Map<Long, Process> running = new HashMap<Long, Process>();

	/** Splits the command at white space, keeping quoted ("..." or '...') parts together. */
	static List<String> split(String command) {
		List<String> args = new ArrayList<String>();
		StringBuilder arg = null;
		char quote = 0;
		for (char c : command.toCharArray()) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
				else
					arg.append(c);
			} else if (Character.isWhitespace(c)) {
				if (arg != null)
					args.add(arg.toString());
				arg = null;
			} else {
				if (arg == null)
					arg = new StringBuilder();
				if ((c == '"') || (c == '\''))
					quote = c;
				else
					arg.append(c);
			}
		}
		if (arg != null)
			args.add(arg.toString());
		return args;
	}

	/**
	 * Unlike mobile-ffmpeg, which runs the command inside the app through its native library, this
	 * stub starts the machine's own ffmpeg program with ProcessBuilder. A test that renders audio
	 * therefore needs ffmpeg installed and on the path.
	 */
	public static long executeAsync(String command, final ExecuteCallback callback) {
		final long executionId;
		synchronized (running) {
			executionId = ++lastExecutionId;
		}
		final List<String> args = split(command);
		args.add(0, "ffmpeg");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int returnCode = execute(executionId, args);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.apply(executionId, returnCode);
					}
				});
			}
		}).start();
		return executionId;
	}

	private static int execute(long executionId, List<String> args) {
		Process process;
		try {
			synchronized (running) {
				if (executionId <= cancelledUpTo)
					return RETURN_CODE_CANCEL;
				process = new ProcessBuilder(args).redirectErrorStream(true).start();
				running.put(executionId, process);
			}
			process.getOutputStream().close();
			InputStream output = process.getInputStream();
			byte[] buffer = new byte[4096];
			while (output.read(buffer) != -1)
				;
			int returnCode = process.waitFor();
			synchronized (running) {
				return (executionId <= cancelledUpTo) ? RETURN_CODE_CANCEL : returnCode;
			}
		} catch (IOException | InterruptedException e) {
			Log.e(TAG, "ffmpeg failed to run", e);
			return 1;
		} finally {
			synchronized (running) {
				running.remove(executionId);
			}
		}
	}

	/** Stops every running execution. */
	public static void cancel() {
		synchronized (running) {
			cancelledUpTo = lastExecutionId;
			for (Process process : running.values())
				process.destroy();
		}
	}
}
