/*
 * Lists the board's recordings or snapshots in a grid, rebuilding the shared ScanAdapter.picList
 * from the folders on each resume and each tab change. For videos, each .mp4 is paired with the
 * .jpg of the same base name as its thumbnail, when one exists; photos stand alone. showVideos
 * decides which folder is read. It is also passed to ImagePagerActivity with the tapped position,
 * so the pager indexes into the same list the grid shows.
 */
package com.melrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.logic.utils.FileManageSys;
import com.melrinor.R;
import com.melrinor.adapter.ScanAdapter;
import com.melrinor.adapter.ScanImage;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Media browser: a videos tab (the .mp4 recordings) and a photos tab (the .jpg snapshots),
 * newest first. Tapping an item opens ImagePagerActivity at that position.
 */
public class ScanActivity extends AutoLayoutActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageView videoTab;
    private ImageView photoTab;
    private ScanAdapter adapter;
    /**
     * Starts on the videos tab; onClick switches it and every reload reads it.
     */
    private boolean showVideos = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        videoTab = (ImageView) findViewById(R.id.scan_videos);
        photoTab = (ImageView) findViewById(R.id.scan_photos);
        videoTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);
        findViewById(R.id.scan_back).setOnClickListener(this);

        GridView grid = (GridView) findViewById(R.id.scan_grid);
        adapter = new ScanAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    // Lists again each time, so files deleted in ImagePagerActivity are gone.
    @Override
    protected void onResume() {
        super.onResume();
        loadList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_back:
                finish();
                break;
            case R.id.scan_videos:
                showVideos = true;
                loadList();
                break;
            case R.id.scan_photos:
                showVideos = false;
                loadList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        // Tells the pager which tab the position belongs to.
        intent.putExtra(ImagePagerActivity.VIDEO_OR_PHOTO, showVideos);
        startActivity(intent);
    }

    private void loadList() {
        // Icons are set on every reload, so the selected look always follows showVideos.
        videoTab.setImageResource(showVideos ? R.drawable.videoshow_sel : R.drawable.videoshow_nor);
        photoTab.setImageResource(showVideos ? R.drawable.photoshow_nor : R.drawable.photoshow_sel);

        // Cleared in place, not replaced, because the adapter and the pager read this same static
        // list.
        ScanAdapter.picList.clear();
        if (showVideos) {
            for (File video : listNewestFirst(FileManageSys.get_record_path(), ".mp4")) {
                String videoPath = video.getAbsolutePath();
                // Drops the last four characters, the ".mp4" the listing filtered on: dir/clip.mp4
                // gives dir/clip.jpg.
                File thumb = new File(videoPath.substring(0, videoPath.length() - 4) + ".jpg");
                // A video whose thumbnail is missing still gets a cell, with a null photo path.
                String photoPath = thumb.isFile() ? thumb.getAbsolutePath() : null;
                ScanAdapter.picList.add(new ScanImage(photoPath, videoPath));
            }
        } else {
            for (File photo : listNewestFirst(FileManageSys.get_snapshot_path(), ".jpg")) {
                ScanAdapter.picList.add(new ScanImage(photo.getAbsolutePath(), null));
            }
        }
        adapter.notifyDataSetChanged();
    }

    // Files of the folder ending in suffix, newest first; names (which hold the time) break ties.
    private static File[] listNewestFirst(String dir, String suffix) {
        // Only regular files whose names end in suffix; endsWith is case-sensitive, so ".MP4" is
        // not listed.
        File[] files = new File(dir).listFiles(
                file -> file.isFile() && file.getName().endsWith(suffix));
        // listFiles gives null when the folder is missing or unreadable; the empty array then
        // yields an empty grid.
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> {
            // Comparing b to a gives descending order, so the later-modified file sorts first.
            int byTime = Long.compare(b.lastModified(), a.lastModified());
            return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
        });
        return files;
    }
}
