/*
 * Loads the app's native libraries once per process: ogg, then vorbis, then the optional
 * vorbis-jni and ffmpegkit. Each library is tried through System.loadLibrary, then
 * ExternalLibLoader, then FallbackLibLoader. A library that fails all three is logged rather than
 * thrown.
 */
package audio;

import android.content.Context;

import com.medio.catchexception.CatchException;

import linker.ExternalLibLoader;
import loader.FallbackLibLoader;

import org.xiph.vorbis.decoder.VorbisDecoder;

public abstract class NativeLoader {

    private static volatile boolean loaded = false;

    public static void loadAll(Context context) {
        // Double-checked locking: the volatile flag lets later calls return without taking the
        // lock. The second check inside the lock stops two threads that both passed the first
        // check from loading twice.
        if (loaded) {
            return;
        }
        synchronized (NativeLoader.class) {
            if (loaded) {
                return;
            }
            Context appContext = context.getApplicationContext();
            loadLibrary("ogg", appContext);
            loadLibrary("vorbis", appContext);
            try {
                loadLibrary("vorbis-jni", appContext);
            } catch (UnsatisfiedLinkError ignored) {} // optional external library

            try {
                loadLibrary("ffmpegkit", appContext);
            } catch (UnsatisfiedLinkError ignored) {} // optional external library

            // The flag is set even when some libraries failed, so a failed load is not retried in
            // this process.
            loaded = true;
        }
    }

    private static void loadLibrary(String libName, Context context) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e1) {
            try {
                ExternalLibLoader.loadLibrary(context, libName);
            } catch (Throwable t1) {
                try {
                    FallbackLibLoader.loadLibrary(context, libName);
                } catch (Throwable t2) {
                    UnsatisfiedLinkError wrapped = new UnsatisfiedLinkError(
                        "Failed to load native library '" + libName + "': " + t2);
                    // initCause is given only an Exception here; when t2 is an Error, the cause is
                    // set to null.
                    wrapped.initCause(t2 instanceof Exception ? (Exception) t2 : null);
                    CatchException.logException(wrapped);
                }
            }
        }
    }

    /**
     * Touches VorbisDecoder so that its class gets initialised; any error is ignored.
     */
    public static void checkDecoder() {
        try {
            int i = VorbisDecoder.a;
        } catch (Throwable ignored) {
        }
    }

}
