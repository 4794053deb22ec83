// Stand-in for the RongCloud IM SDK class io.rong.imkit.plugin.ImagePlugin (no network; in-memory chat).
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;

import java.util.LinkedHashMap;

/** Picks pictures with the system picker and hands them to the conversation to send. */
public class ImagePlugin implements IPluginModule {
    public static final int REQUEST_CODE = 0x1A6;
    private Fragment fragment;

    @Override
    public Drawable obtainDrawable(Context context) {
        return new ColorDrawable(0xFF5AB55E);
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        fragment = currentFragment;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            currentFragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fragment = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || !(fragment instanceof ConversationFragment)) {
            return;
        }
        LinkedHashMap<String, Integer> picked = new LinkedHashMap<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                picked.put(data.getClipData().getItemAt(i).getUri().toString(), 1);
            }
        } else if (data.getData() != null) {
            picked.put(data.getData().toString(), 1);
        }
        if (!picked.isEmpty()) {
            ((ConversationFragment) fragment).onImageResult(picked, false);
        }
    }
}
