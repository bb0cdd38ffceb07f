/*
 * Feeds the media browser grid from the static picList. Each cell shows a downsampled photo or
 * thumbnail and, for entries with a video path, a video mark. Positions double as item ids, so ids
 * shift whenever the list is rebuilt or an item removed.
 */
package com.melrinor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melrinor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the media browser. picList is shared with ImagePagerActivity, which pages
 * through it and deletes from it.
 */
public class ScanAdapter extends BaseAdapter {
    public static List<ScanImage> picList = new ArrayList<ScanImage>();

    /**
     * Target cell edge in pixels; decodeSmall keeps both decoded sides at or above it.
     */
    private static final int CELL_SIZE = 160;
    private final LayoutInflater inflater;

    public ScanAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public Object getItem(int position) {
        return picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; image and mark are both set below every time, so nothing from
        // an earlier position stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scan_item, parent, false);
        }
        ScanImage item = picList.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.scan_item_image);
        ImageView videoMark = (ImageView) convertView.findViewById(R.id.scan_item_video);
        String photoPath = item.getPhotoPath();
        // A null path clears the image, leaving the cell blank.
        image.setImageBitmap(photoPath == null ? null : decodeSmall(photoPath));
        videoMark.setVisibility(item.getVideoPath() == null ? View.GONE : View.VISIBLE);
        return convertView;
    }

    // Halves the size while both sides stay at least CELL_SIZE pixels.
    private static Bitmap decodeSmall(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For 1280x720, 640x360 and 320x180 pass, but 160x90 fails on height, so sampleSize ends
        // at 4. A 200x150 image stops at 1, since 75 < 160.
        while (options.outWidth / (sampleSize * 2) >= CELL_SIZE
                && options.outHeight / (sampleSize * 2) >= CELL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
