// Stand-in for the RongCloud IM SDK class io.rong.imkit.emoticon.EmojiTab (no network; in-memory chat).
package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import io.rong.imkit.RongExtension;

import java.util.ArrayList;
import java.util.List;

/** The emoji page: a grid of emoji; a tap types the emoji into the extension's input box. */
public class EmojiTab implements IEmoticonTab {

    @Override
    public Drawable obtainTabDrawable(Context context) {
        return new ColorDrawable(0xFFFFC83D);
    }

    @Override
    public View obtainTabPager(Context context) {
        List<String> emoji = new ArrayList<>();
        for (int i = 0; i < AndroidEmoji.getEmojiCount(); i++) {
            emoji.add(AndroidEmoji.getEmojiCode(i));
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emoji) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            for (ViewParent p = parent.getParent(); p != null; p = p.getParent()) {
                if (p instanceof RongExtension) {
                    EditText input = ((RongExtension) p).getInputEditText();
                    input.getText().insert(Math.max(input.getSelectionStart(), 0), emoji.get(position));
                    return;
                }
            }
        });
        return grid;
    }

    @Override
    public void onTableSelected(int position) {
    }
}
