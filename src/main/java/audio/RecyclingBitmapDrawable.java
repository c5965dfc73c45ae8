package audio;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Recycles its bitmap once the use count drops to 0, but only after setInUse(true) was called at
 * least once. Example: true, true, false keeps it; a second false recycles it.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int lockCount = 0;
    private int useCount = 0;
    private boolean canRecycle;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {

        super(res, bitmap);
    }

    private synchronized void recycleIfUnused() {

        if (lockCount <= 0 && useCount <= 0 && canRecycle && hasBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasBitmap() {

        final Bitmap b = getBitmap();
        return b != null && !b.isRecycled();
    }

    public void setInUse(boolean inUse) {

        synchronized(this) {
            if(inUse) {
                useCount++;
                canRecycle = true;
            }
            else {
                useCount--;
            }
        }
        recycleIfUnused();
    }
}
