// Stand-in for the RongCloud IM SDK class io.rong.imkit.emoticon.EmoticonTabAdapter (no network; in-memory chat).
package io.rong.imkit.emoticon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoticon panel: tabs grouped by the extension module that gave them, a row of tab icons
 * over the selected tab's page. bindView puts the panel at the bottom of the given view group.
 */
public class EmoticonTabAdapter {
    private final Map<String, List<IEmoticonTab>> tabs = new LinkedHashMap<>();
    private LinearLayout panel;
    private ViewGroup page;
    private int visibility = View.GONE;

    public void initTabs(List<IEmoticonTab> emoticonTabs, String tag) {
        if (emoticonTabs != null) {
            tabs.put(tag, new ArrayList<>(emoticonTabs));
        }
    }

    public boolean isInitialized() {
        return panel != null;
    }

    public void bindView(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        page = new LinearLayout(context);
        LinearLayout bar = new LinearLayout(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (List<IEmoticonTab> group : tabs.values()) {
            for (final IEmoticonTab tab : group) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(tab.obtainTabDrawable(context));
                final int index = bar.getChildCount();
                icon.setOnClickListener(v -> select(tab, index));
                bar.addView(icon, new LinearLayout.LayoutParams(size, size));
            }
        }
        panel.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size * 5));
        panel.addView(bar);
        viewGroup.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (List<IEmoticonTab> group : tabs.values()) {
            if (!group.isEmpty()) {
                select(group.get(0), 0);
                break;
            }
        }
        panel.setVisibility(visibility);
    }

    private void select(IEmoticonTab tab, int index) {
        page.removeAllViews();
        page.addView(tab.obtainTabPager(page.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab.onTableSelected(index);
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        if (panel != null) {
            panel.setVisibility(visibility);
        }
    }

    public int getVisibility() {
        return panel == null ? View.GONE : visibility;
    }
}
