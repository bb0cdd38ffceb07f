/*
 * Robolectric tests that drive the media browser end to end on real files. Before each test, the
 * snapshot and record folders are emptied and refilled with three photos and three recordings with
 * set modification times. Each test opens ScanActivity and, through a grid tap,
 * ImagePagerActivity. It checks which file a view shows by the pixel width of the decoded JPEG.
 * Native graphics mode gives real bitmaps, so those widths can be checked.
 */
package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.logic.utils.FileManageSys;
import com.melrinor.activity.IjkPlayRecord;
import com.melrinor.activity.ImagePagerActivity;
import com.melrinor.activity.ImagePagerVideo;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.ScanActivity;
import com.melrinor.adapter.ScanAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Date;

/**
 * The media browser as the flight screens' file button opens it: ScanActivity's two tabs, the
 * pager it opens, and the players the pager's video icon opens. Files are named as the flight
 * screens name them: photos time.jpg, recordings time.mp4 with a time.jpg thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
    /**
     * A short ftyp header, enough for a file that the listing picks up by its .mp4 suffix.
     */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
    // Index 2 is the newest; each JPEG's width tells which file a view shows.
    private final File[] photo = new File[3], thumb = new File[3], video = new File[3];
    /**
     * Set by open(); m3 restarts it to see the grid after the deletions.
     */
    private ActivityController<ScanActivity> scan;

    @Before
    public void files() throws IOException {
        // picList is static, so entries left from an earlier test are cleared first.
        ScanAdapter.picList.clear();
        // ipId is static too, so a value set by m5 must not carry into other tests.
        MainActivity.ipId = 0;
        String photos = FileManageSys.get_snapshot_path();
        String videos = FileManageSys.get_record_path();
        for (String dir : new String[] {photos, videos}) {
            File folder = new File(dir);
            folder.mkdirs();
            // Leftovers from an earlier run are removed; assertTrue stops the setup if a delete
            // fails.
            for (File f : folder.listFiles()) {
                assertTrue(f.delete());
            }
        }
        // Photo i gets t plus i minutes, and recording i with its thumbnail gets that plus one
        // hour, so in both folders a higher index is newer.
        long t = 1_700_000_000_000L;
        for (int i = 0; i < 3; i++, t += 60_000) {
            String name = FileManageSys.y_sformat.format(new Date(t));
            // Photo widths 200, 210, 220 and thumbnail widths 300, 310, 320 tell every file apart;
            // at height 150 the adapter never downsamples, so cells keep these widths.
            photo[i] = write(photos + name + ".jpg", BoardPlayer.jpeg(200 + 10 * i, 150), t);
            String time = FileManageSys.y_sformat.format(new Date(t + 3_600_000));
            // Thumbnail and video share the base name, which is how ScanActivity pairs them.
            thumb[i] = write(videos + time + ".jpg", BoardPlayer.jpeg(300 + 10 * i, 150), t + 3_600_000);
            video[i] = write(videos + time + ".mp4", MP4, t + 3_600_000);
        }
    }

    @Test
    public void m1BrowsesVideosThenPhotosNewestFirst() {
        ScanActivity browser = Robolectric.buildActivity(ScanActivity.class).setup().get();
        GridView grid = browser.findViewById(R.id.scan_grid);
        // Newest first puts index 2 first: thumbnails 320, 310, 300, each with the video mark
        // shown.
        assertCells(grid, true, 320, 310, 300);
        assertEquals(video[2].getAbsolutePath(), ScanAdapter.picList.get(0).getVideoPath());

        browser.findViewById(R.id.scan_photos).performClick();
        // Runs queued main-looper work so the grid has laid out the new cells before they are
        // checked.
        idle();
        // The photos tab lists 220, 210, 200 with the video mark gone.
        assertCells(grid, false, 220, 210, 200);
        assertEquals(R.drawable.photoshow_sel, resId(browser.findViewById(R.id.scan_photos)));
        assertEquals(R.drawable.videoshow_nor, resId(browser.findViewById(R.id.scan_videos)));
    }

    @Test
    public void m2OpensAtPositionPagesAndTapTogglesBars() {
        // Photos tab at position 1 is photo[1], width 210, in newest-first order; paging to 2
        // reaches photo[0], width 200.
        ImagePagerActivity pager = open(true, 1);
        ViewPager vp = pager.findViewById(R.id.pager);
        assertEquals(1, vp.getCurrentItem());
        assertEquals(210, shownWidth(pager));
        assertEquals(R.drawable.photoshow_sel, resId(pager.findViewById(R.id.hackyphoto)));
        assertEquals(R.drawable.videoshow_nor, resId(pager.findViewById(R.id.hackyvideo)));
        page(vp, 2);
        assertEquals(200, shownWidth(pager));

        View top = pager.findViewById(R.id.hackytitle);
        View bottom = pager.findViewById(R.id.hackybottom);
        // Two taps on the shown photo hide and then restore the title and bottom bars; the 500 ms
        // idle lets delayed main-looper work run first.
        shown(pager).findViewById(R.id.photoview).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        shown(pager).findViewById(R.id.photoview).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void m3DeletesShownItemUntilNoneLeft() {
        // Videos tab at position 2 is the oldest recording, video[0]; each delete must remove both
        // the .mp4 and its thumbnail, and the item from the shared list.
        ImagePagerActivity pager = open(false, 2);
        ViewPager vp = pager.findViewById(R.id.pager);
        delete(pager);
        assertFalse(video[0].exists() || thumb[0].exists());
        assertEquals(2, ScanAdapter.picList.size());
        assertEquals(2, vp.getAdapter().getCount());
        // After the last position is deleted the pager shows video[1], width 310, and next
        // video[2], width 320.
        assertEquals(310, shownWidth(pager));

        delete(pager);
        assertFalse(video[1].exists() || thumb[1].exists());
        assertEquals(1, ScanAdapter.picList.size());
        assertEquals(320, shownWidth(pager));
        // With one item left the pager stays open; deleting that last one finishes it.
        assertFalse(pager.isFinishing());

        delete(pager);
        assertFalse(video[2].exists() || thumb[2].exists());
        assertTrue(ScanAdapter.picList.isEmpty());
        assertTrue(pager.isFinishing());
        // Restarting and resuming the browser reloads from the now-empty folders, so the grid has
        // no cells.
        scan.restart().start().resume();
        idle();
        assertEquals(0, ((GridView) scan.get().findViewById(R.id.scan_grid)).getChildCount());
    }

    @Test
    public void m4SharesShownPhotoAndVideoThroughChooser() {
        ImagePagerActivity photos = open(true, 1);
        page(photos.findViewById(R.id.pager), 2);
        assertShared(photos, photo[0], "image/*");
        // picList still holds the photos from the previous open; without VIDEO_OR_PHOTO the pager
        // shares as a photo, so index 1 is photo[1].
        ImagePagerActivity byDefault = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent().putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 1)).setup().get();
        assertShared(byDefault, photo[1], "image/*");

        ImagePagerActivity videos = open(false, 1);
        assertShared(videos, video[1], "video/*");
    }

    @Test
    public void m5VideoIconPlaysShownFileForEachBoardKind() {
        // video[1] sits at position 1, the middle of three, whichever way they sort.
        String path = video[1].getAbsolutePath();
        MainActivity.ipId = 2;
        // ipId 2 is expected to open ImagePagerVideo and ipId 1 IjkPlayRecord, each with the shown
        // path in VIDEO_URL.
        ImagePagerActivity pager = open(false, 0);
        assertEquals(R.drawable.videoshow_sel, resId(pager.findViewById(R.id.hackyvideo)));
        page(pager.findViewById(R.id.pager), 1);
        View icon = shown(pager).findViewById(R.id.hackyvideoicon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent play = shadowOf(pager).getNextStartedActivity();
        assertEquals(ImagePagerVideo.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra(ImagePagerActivity.VIDEO_URL));
        ImagePagerVideo player = Robolectric.buildActivity(ImagePagerVideo.class, play).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(path, view.getVideoPath());
        // The platform player was given the path and started.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

        MainActivity.ipId = 1;
        icon.performClick();
        play = shadowOf(pager).getNextStartedActivity();
        assertEquals(IjkPlayRecord.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra(ImagePagerActivity.VIDEO_URL));
        IjkPlayRecord record = Robolectric.buildActivity(IjkPlayRecord.class, play).setup().get();
        idle();
        // For the IJK screen only that it finishes is checked, not the state of its view.
        assertTrue(record.isFinishing());
    }

    // ScanActivity as the file button starts it, on the given tab; a tap on the grid cell at
    // position, and the ImagePagerActivity that tap starts.
    private ImagePagerActivity open(boolean photos, int position) {
        scan = Robolectric.buildActivity(ScanActivity.class).setup();
        if (photos) {
            scan.get().findViewById(R.id.scan_photos).performClick();
            idle();
        }
        GridView grid = scan.get().findViewById(R.id.scan_grid);
        // performItemClick returns true only when an item click listener ran, so this also checks
        // that ScanActivity registered one.
        assertTrue(grid.performItemClick(grid.getChildAt(position), position, position));
        // The started intent is only recorded, not launched; the pager is built from it by hand.
        Intent intent = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the browser as a real launch would lets m3 restart it and rerun its
        // onResume reload.
        scan.pause().stop();
        ImagePagerActivity pager =
                Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        idle();
        return pager;
    }

    private static void assertCells(GridView grid, boolean videos, int... widths) {
        // Checks the cell count and, per cell, the decoded bitmap width and whether the video mark
        // shows.
        assertEquals(widths.length, grid.getChildCount());
        for (int i = 0; i < widths.length; i++) {
            View cell = grid.getChildAt(i);
            ImageView image = cell.findViewById(R.id.scan_item_image);
            assertEquals(widths[i], ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            assertEquals(videos ? View.VISIBLE : View.GONE,
                    cell.findViewById(R.id.scan_item_video).getVisibility());
        }
    }

    private static void page(ViewPager vp, int item) {
        // Without a smooth scroll, so after idle the pager sits exactly on item.
        vp.setCurrentItem(item, false);
        idle();
        assertEquals(item, vp.getCurrentItem());
    }

    // The page the pager shows: its left edge is at the pager's scroll position.
    private static View shown(ImagePagerActivity pager) {
        ViewPager vp = pager.findViewById(R.id.pager);
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return vp.getChildAt(i);
            }
        }
        // Fails when no page is aligned with the scroll position, as in mid-scroll.
        throw new AssertionError("no page at " + vp.getScrollX());
    }

    private static int shownWidth(ImagePagerActivity pager) {
        ImageView photo = shown(pager).findViewById(R.id.photoview);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth();
    }

    private static void delete(ImagePagerActivity pager) {
        pager.findViewById(R.id.hackdelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The confirm button is the negative one, labelled Yes, so that is the button pressed.
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static void assertShared(ImagePagerActivity pager, File file, String type) {
        pager.findViewById(R.id.systemshared).performClick();
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The ACTION_SEND intent sits inside the chooser's EXTRA_INTENT; its stream must be the
        // file Uri of the shown file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    private static int resId(View view) {
        // Drawables are compared by the resource id they were created from, which Robolectric's
        // shadow records.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(String path, byte[] data, long modified) throws IOException {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // Sets the time ScanActivity sorts by; assertTrue stops the setup if the file system
        // refuses it.
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
