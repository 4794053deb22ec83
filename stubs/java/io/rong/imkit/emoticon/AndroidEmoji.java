// Stand-in for the RongCloud IM SDK class io.rong.imkit.emoticon.AndroidEmoji (no network; in-memory chat).
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

/** The emoji set of the input panel. Emoji are drawn by the system font, so text needs no image spans. */
public class AndroidEmoji {
    private static final int[] CODES = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60D, 0x1F618, 0x1F61C, 0x1F61D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F614, 0x1F622, 0x1F62D,
            0x1F621, 0x1F631, 0x1F633, 0x1F634, 0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA,
            0x2764, 0x1F494, 0x1F339, 0x1F381, 0x1F389, 0x2600, 0x1F319, 0x2B50, 0x1F37A, 0x2615};

    public static int getEmojiCount() {
        return CODES.length;
    }

    public static String getEmojiCode(int index) {
        return new String(Character.toChars(CODES[index]));
    }

    /** The text ready to show, as an editable spannable. */
    public static CharSequence ensure(String input) {
        return new SpannableStringBuilder(input == null ? "" : input);
    }
}
