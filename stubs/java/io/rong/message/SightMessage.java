// Stand-in for the RongCloud IM SDK class io.rong.message.SightMessage (no network; in-memory chat).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A short video: its file or url, a thumbnail and its length in seconds. */
@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISCOUNTED)
public class SightMessage extends MessageContent {
    private Uri mediaUrl;
    private Uri thumbUri;
    private int duration;

    public static SightMessage obtain(Uri mediaUrl, Uri thumbUri, int duration) {
        SightMessage message = new SightMessage();
        message.mediaUrl = mediaUrl;
        message.thumbUri = thumbUri;
        message.duration = duration;
        return message;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "[小视频]";
    }
}
