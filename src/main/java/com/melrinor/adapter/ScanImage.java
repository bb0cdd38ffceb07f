package com.melrinor.adapter;

/**
 * One entry of the media browser: a photo, or a video with its same-name .jpg thumbnail.
 */
public class ScanImage {
    private final String photoPath;
    private final String videoPath;

    public ScanImage(String photoPath, String videoPath) {
        this.photoPath = photoPath;
        this.videoPath = videoPath;
    }

    /** The photo, or the video's thumbnail; null for a video without one. */
    public String getPhotoPath() {
        return photoPath;
    }

    /** The .mp4 file; null for a photo. */
    public String getVideoPath() {
        return videoPath;
    }
}
