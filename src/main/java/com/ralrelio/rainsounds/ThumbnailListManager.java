/*
 * Owns a ListView of theme thumbnails with a header row, the list of liked module ids, and an
 * in-memory cache of decoded bitmaps that is also handed to the bitmap loader. Callers add rows
 * with addThumbnail, which reads only the image size to work out a scaled height. Refreshes and
 * redraws go through methods that unwrap the list's HeaderViewListAdapter to reach the inner
 * ThumbnailAdapter. Each row shows the image and a like toggle saved through LikesStore; locked
 * rows also get an overlay whose tap plays an install animation, then switches track or shows the
 * install prompt for the module range containing the row. Images come from the cache when present
 * and are otherwise requested from BitmapLoaderFromResource.
 */
package com.ralrelio.rainsounds;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import app.utils.SoundModuleActivity;
import audio.LikesStore;
import android.util.LruCache;

import com.airbnb.lottie.LottieAnimationView;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.ImageHolder;
import com.qintong.library.InsLoadingView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThumbnailListManager {

    private Context context;
    private MainActivity activity;
    private View rootView;
    /**
     * Module ids the user liked; starts as a copy of the constructor's list and is changed in
     * place by the like buttons.
     */
    private ArrayList selectedIds = new ArrayList();
    /**
     * Holds SoundModuleRange objects that the overlay click searches for the range containing a
     * row's module; it is distinct from the adapter's row list of the same name.
     */
    private List items;
    /**
     * Keyed by the image resource id as a string; sizes are counted in KB.
     */
    private LruCache bitmapCache;

    public ThumbnailListManager(Context context, View rootView, ArrayList selected, List rangeItems) {
        this.context = context;
        this.activity = (MainActivity) context;
        this.rootView = rootView;
        selectedIds.addAll(selected);
        items = rangeItems;

        // Initialize bitmap cache
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // A quarter of the maximum heap in KB; for example, 256 MB of heap gives 262144 / 4 =
        // 65536 KB. sizeOf also reports KB, so the two units match.
        final int cacheSize = maxMemory / 4;
        bitmapCache = new LruCache(cacheSize) {
            @Override
            protected int sizeOf(Object key, Object bitmap) {
                return sizeInKb((String) key, (Bitmap) bitmap);
            }

            protected int sizeInKb(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        // Create header view and set adapter
        LayoutInflater inflater = activity.getLayoutInflater();
        View headerView = inflater.inflate(R.layout.list_theme_outer, null);

        ListView themeList = (ListView) rootView.findViewById(R.id.list_theme);
        // With a header present, ListView wraps the adapter passed to setAdapter in a
        // HeaderViewListAdapter, which is why the methods below unwrap it.
        themeList.addHeaderView(headerView);
        // A transparent cache colour hint keeps the list background from being drawn over while
        // scrolling.
        themeList.setCacheColorHint(Color.TRANSPARENT);
        themeList.setAdapter(new ThumbnailAdapter());
    }

    public void addThumbnail(int imageRes, String dragTag, int sticker, int baseWidth, boolean available) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes bounds only, reading outWidth and outHeight without allocating pixels. Scaling
        // keeps the aspect ratio, so a 1080×720 image with baseWidth 360 gives scale 1/3 and
        // height 240.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeResource(activity.getResources(), imageRes, options);
        float scale = (float) baseWidth / options.outWidth;
        int scaledHeight = (int) (scale * options.outHeight);

        ThumbnailAdapter adapter = (ThumbnailAdapter) ((HeaderViewListAdapter)
                ((ListView) rootView.findViewById(R.id.list_theme)).getAdapter()).getWrappedAdapter();
        // Arguments map onto addItem's parameters in order: imageRes arrives as its index
        // parameter and sticker as moduleIndex. available is passed on as skipOwnCheck, while the
        // item's available flag is recomputed inside addItem.
        adapter.addItem(imageRes, dragTag, sticker, baseWidth, scaledHeight, available);
    }

    public void clearThumbnails() {
        ThumbnailAdapter adapter = (ThumbnailAdapter) ((HeaderViewListAdapter)
                ((ListView) rootView.findViewById(R.id.list_theme)).getAdapter()).getWrappedAdapter();
        adapter.clear();
    }

    /**
     * Clears rows, cached bitmaps and likes without redrawing the list; refreshAdapter does the
     * redraw.
     */
    public void reset() {
        ThumbnailAdapter adapter = (ThumbnailAdapter) ((HeaderViewListAdapter)
                ((ListView) rootView.findViewById(R.id.list_theme)).getAdapter()).getWrappedAdapter();
        adapter.clear();
        bitmapCache.evictAll();
        selectedIds.clear();
    }

    public ArrayList getSelectedIds() {
        // Returns the field itself, so later like toggles are visible to the caller.
        return selectedIds;
    }

    /**
     * Recomputes each row's available flag; the views change only at the next redraw, such as
     * refreshAdapter.
     */
    public void refreshSelectable() {
        ThumbnailAdapter adapter = (ThumbnailAdapter) ((HeaderViewListAdapter)
                ((ListView) rootView.findViewById(R.id.list_theme)).getAdapter()).getWrappedAdapter();
        adapter.refreshSelectable();
    }

    public void refreshAdapter() {
        ThumbnailAdapter adapter = (ThumbnailAdapter) ((HeaderViewListAdapter)
                ((ListView) rootView.findViewById(R.id.list_theme)).getAdapter()).getWrappedAdapter();
        adapter.notifyDataSetChanged();
    }

// Adapter class that binds ThumbnailItem data to list item views,
// handles click events, selection state, animation playback, and lazy image loading.
public class ThumbnailAdapter extends BaseAdapter {

    /**
     * Row data as ThumbnailItem objects; this field shadows the outer items field, which holds
     * module ranges.
     */
    private ArrayList items = new ArrayList();

    ThumbnailAdapter() {
        items.clear();
    }

    // markRange: marks all ThumbnailItems belonging to the range containing the given index
    // as loading
    private void markRange(int index) {
        // Purchased users get the whole range containing index, others only the sub-range. The
        // loading flag shows the spinner on locked rows the next time they are bound.
        SoundModuleActivity.SoundModuleRange range = null;
        if (activity.isPurchased()) {
            range = SoundModuleActivity.findRangeContaining(index);
        } else {
            range = SoundModuleActivity.findSubRange(index);
        }
        if (range != null) {
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                ThumbnailItem item = (ThumbnailItem) i.next();
                // Range bounds are inclusive at both ends.
                if (item.moduleIndex >= range.startIndex && item.moduleIndex <= range.endIndex) {
                    item.loading = true;
                }
            }
        }
    }

    public void addItem(int index, String name, int moduleIndex, int width, int height, boolean skipOwnCheck) {
        ThumbnailItem item = new ThumbnailItem(index, items.size(), name, width, height, moduleIndex, skipOwnCheck);
        // The row is available when the app is purchased or this module's subset is enabled,
        // whatever the caller passed.
        item.available = (activity.isPurchased() || SoundModuleActivity.isSubsetEnabled(context, moduleIndex));
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public void refreshSelectable() {
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            ThumbnailItem item = (ThumbnailItem) i.next();
            item.available = (activity.isPurchased() || SoundModuleActivity.isSubsetEnabled(context, item.moduleIndex));
        }
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // Plays the install animation for the range containing the clicked item
    public class ThumbnailClickListener implements View.OnClickListener {

        // Opens the module or the install prompt once the animation has ended
        public class PlayAnimationListener implements Animator.AnimatorListener {

            final SoundModuleActivity.SoundModuleRange range;
            final ThumbnailClickListener clickListener;

            PlayAnimationListener(ThumbnailClickListener l, SoundModuleActivity.SoundModuleRange r) {
                clickListener = l;
                range = r;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LottieAnimationView animView = clickListener.animation;
                // Listeners are cleared and the frame range reset to 0, so a reused row's
                // animation view rests on frame 0.
                animView.removeAllAnimatorListeners();
                animView.setMinAndMaxFrame(0, 0);
                // Availability is read by list position when the animation ends, so a
                // refreshSelectable during playback counts. Both branches mark the range as
                // loading before calling the activity.
                if (((ThumbnailItem) items.get(clickListener.index)).available) {
                    markRange(clickListener.itemId);
                    activity.onTrackNameChanged(range.moduleName);
                } else {
                    markRange(clickListener.itemId);
                    activity.showInstallPrompt(range.moduleName, clickListener.itemId);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        }


        /**
         * itemId is the row's module index and index is its list position.
         */
        final int itemId;
        final ThumbnailAdapter adapter;
        final LottieAnimationView animation;
        final int index;

        ThumbnailClickListener(ThumbnailAdapter a, int imageId, LottieAnimationView anim, int idx) {
            adapter = a;
            itemId = imageId;
            animation = anim;
            index = idx;
        }

        @Override
        public void onClick(View view) {
            // Every range containing itemId replaces the animation listener and restarts frames 0
            // to 28 at scaleMax speed. If ranges overlap, only the last match's listener runs at
            // the end.
            for (Iterator i = ThumbnailListManager.this.items.iterator(); i.hasNext(); ) {
                SoundModuleActivity.SoundModuleRange range = (SoundModuleActivity.SoundModuleRange) i.next();
                if (itemId >= range.startIndex && itemId <= range.endIndex) {
                    animation.removeAllAnimatorListeners();
                    animation.addAnimatorListener(new PlayAnimationListener(this, range));
                    animation.setMinAndMaxFrame(0, 28);
                    animation.setSpeed(SoundModuleActivity.scaleMax);
                    animation.playAnimation();
                }
            }
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_theme_inner, null);
        }
        final int itemId = ((ThumbnailItem) items.get(position)).moduleIndex;

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_theme);
        // Listeners are set on every bind because a recycled row may now show a different
        // position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).dismissAndRequest(itemId);
            }
        });

        AppCompatButton likeButton = (AppCompatButton) view.findViewById(R.id.btn_like);
        // contains autoboxes itemId to Integer, so the check compares by value.
        likeButton.setSelected(selectedIds.contains(itemId));
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    // remove receives the position from indexOf, because remove with a bare int
                    // treats its argument as a position; the loop drops every copy of the id. The
                    // whole list is then saved after each toggle.
                    while (selectedIds.indexOf(Integer.valueOf(itemId)) != -1) {
                        selectedIds.remove(selectedIds.indexOf(Integer.valueOf(itemId)));
                    }
                } else {
                    selectedIds.add(itemId);
                }
                view.setSelected(selectedIds.contains(itemId));
                LikesStore.saveLikes(context, selectedIds);
            }
        });

        RelativeLayout lockOverlay = (RelativeLayout) view.findViewById(R.id.overlay_lock);
        LottieAnimationView installAnim = (LottieAnimationView) view.findViewById(R.id.install_anim);
        InsLoadingView loadingView = (InsLoadingView) view.findViewById(R.id.pb_progress);

        // Unlocked rows are enabled, tinted with unlockedTint and have the overlay hidden. Locked
        // rows disable the image and like button and show the overlay, and only the overlay gets
        // the install click listener.
        if (((ThumbnailItem) items.get(position)).unlocked) {
            imageView.setEnabled(true);
            imageView.setColorFilter(ImagesActivity.unlockedTint, PorterDuff.Mode.MULTIPLY);
            likeButton.setEnabled(true);
            lockOverlay.setVisibility(View.GONE);
        } else {
            // Image is locked (disabled by default)
            imageView.setEnabled(false);
            imageView.setColorFilter(ImagesActivity.lockedTint, PorterDuff.Mode.MULTIPLY);
            likeButton.setEnabled(false);
            lockOverlay.setVisibility(View.VISIBLE);

            if (((ThumbnailItem) items.get(position)).loading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
            }
            // Resets the install animation to frame 0 in case this recycled row last played it.
            installAnim.setMinAndMaxFrame(0, 0);

            // Show or hide purchased label depending on purchase status
            if (((ThumbnailItem) items.get(position)).available || activity.isPurchased()) {
                view.findViewById(R.id.btn_purchaed).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btn_purchaed).setVisibility(View.VISIBLE);
            }
            lockOverlay.setOnClickListener(new ThumbnailClickListener(this, itemId, installAnim, position));
        }

        // Row height is set from the precomputed scaled height before the image arrives, so the
        // row keeps its size while loading.
        imageView.getLayoutParams().height = ((ThumbnailItem) items.get(position)).height;
        Bitmap bitmap = null;
        if (bitmapCache != null) {
            bitmap = (Bitmap) bitmapCache.get(String.valueOf(((ThumbnailItem) items.get(position)).imageRes));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb);
        if (bitmap == null) {
            // On a cache miss, the row position and progress bar are tagged on the image view and
            // the spinner is shown. BitmapLoaderFromResource then decodes at the row's width and
            // height in RGB_565, with the cache passed along.
            ImageHolder holder = new ImageHolder(position, progressBar);
            imageView.setTag(holder);
            progressBar.setVisibility(View.VISIBLE);
            BitmapLoaderFromResource.loadBitmap(context, ((ThumbnailItem) items.get(position)).imageRes, imageView, ((ThumbnailItem) items.get(position)).width, ((ThumbnailItem) items.get(position)).height, Bitmap.Config.RGB_565, bitmapCache);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
        return view;
    }
} // end ThumbnailAdapter
}
