/*
 * Full-screen dialog that shows a grid of sound images for replacing one slot in a row of an
 * ImagesActivity. At construction the adapter builds a list of module indices that pass the
 * activity's availability and resource checks, leaving out excludedIndex. Each grid cell maps its
 * position through that list to a title and a banner drawable. Tapping a cell passes section,
 * position and the chosen module index to replaceSoundInRow and closes the dialog.
 */
package com.ralrelio.rainsounds;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.utils.EdgeToEdgeDialog;
import app.utils.ResourceIdList;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageChooserDialog extends EdgeToEdgeDialog {

    ImagesActivity activity;
    final int excludedIndex;
    /**
     * section and position identify the slot being replaced and are handed back unchanged to
     * replaceSoundInRow.
     */
    final int section;
    final int position;

    public ImageChooserDialog(@NonNull ImagesActivity context, int section, int position, int excludedIndex) {
        super(context, R.style.fullScreenDialog);
        activity = context;
        this.section = section;
        this.position = position;
        this.excludedIndex = excludedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(activity.getLayoutInflater().inflate(R.layout.dialog_image_chooser, null));
        // The typeface loaded from the assets font is applied to both the header and the cancel
        // button.
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "Lato-Black.ttf");
        TextView header = (TextView) findViewById(R.id.dialog_label_choose_theme);
        header.setTypeface(myTypeface);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel_dialog);
        cancelButton.setTypeface(myTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        GridView grid = (GridView) findViewById(R.id.image_grid);
        grid.setAdapter(new ImageGridAdapter(activity, R.layout.sticker_grid_item, excludedIndex));
    }

    /**
     * ArrayAdapter's own storage stays empty, so getCount and getView read visibleIndices instead
     * and getItem returns null.
     */
    public class ImageGridAdapter extends ArrayAdapter {
        final int excludedIndex;
        final int layoutRes;
        ImagesActivity activity;
        final ArrayList titles;
        final ArrayList keys;
        /**
         * The position of each image key inside the image_quantity array is the code passed to
         * isAvailable.
         */
        final ArrayList codes;
        final ArrayList visibleIndices = new ArrayList();

        public ImageGridAdapter(@NonNull ImagesActivity context, int resource, int exclude) {
            super(context, resource);
            activity = context;
            titles = new ArrayList(Arrays.asList(context.getResources().getStringArray(R.array.image_titles)));
            keys = new ArrayList(Arrays.asList(context.getResources().getStringArray(R.array.image_keys)));
            codes = new ArrayList(Arrays.asList(context.getResources().getStringArray(R.array.image_quantity)));
            layoutRes = resource;
            excludedIndex = exclude;
            ResourceIdList idList = new ResourceIdList(context);
            int length = idList.size();
            // Each id from ResourceIdList is used as a position into keys, titles and the
            // activity's resource lookups. An id is kept only if it is not excludedIndex, its code
            // is available, and both its raw sound id and banner drawable id are positive. A key
            // missing from codes yields -1 as its code.
            for (int index = 0; length > index; index++) {
                int myPosition = idList.getId(index);
                int code;
                code = codes.indexOf(keys.get(myPosition));
                if (myPosition == excludedIndex) continue;
                if (context.isAvailable(code) && context.getRawResourceId(myPosition) > 0 && context.getBannerDrawableId(myPosition) > 0)
                    visibleIndices.add(myPosition);
            }
        }

        @Nullable
        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return visibleIndices.size();
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View layout = convertView;
            if (layout == null) {
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                layout = layoutInflater.inflate(layoutRes, null);
            }
            // Grid position maps to a module index, which in turn indexes titles and the banner
            // drawable.
            final int moduleIndex = (int) visibleIndices.get(position);

            final AppCompatImageView icon = layout.findViewById(R.id.sticker_image);

            icon.setImageResource(activity.getBannerDrawableId(moduleIndex));
            icon.setColorFilter(activity.getResources().getColor(R.color.black));


            TextView titleView = layout.findViewById(R.id.sticker_title);
            titleView.setText((CharSequence) titles.get(moduleIndex));

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Qualified with ImageChooserDialog.this because getView's parameter named
                    // position shadows the dialog's slot position field.
                    activity.replaceSoundInRow(section, ImageChooserDialog.this.position, moduleIndex);
                    dismiss();
                }
            });
            return layout;
        }
    }
}
