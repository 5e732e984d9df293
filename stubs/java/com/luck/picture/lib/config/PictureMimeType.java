/*
 * Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib): the kinds of media, and the kind of a MIME
 * type.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static int ofAudio() {
        return PictureConfig.TYPE_AUDIO;
    }

    /** TYPE_IMAGE, TYPE_VIDEO or TYPE_AUDIO for a MIME type such as "video/mp4". */
    public static int isPictureType(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return PictureConfig.TYPE_VIDEO;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return PictureConfig.TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }

    /** The same as isPictureType: what a tap on the media should open. */
    public static int pictureToVideo(String pictureType) {
        return isPictureType(pictureType);
    }
}
