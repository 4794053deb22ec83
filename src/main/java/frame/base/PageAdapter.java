/*
 * List adapter that shows a PageList and merges new pages into it. refresh replaces the contents,
 * loadMore appends and loadPrevious prepends. Each then drops duplicate entries by the key from
 * getItemKey and tells the view to redraw. When a cache key was given, each also saves the whole
 * list to CacheStore. Subclasses supply the keys and the item views.
 */
package frame.base;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.pelderix.meetoftuhao.utils.Logger;

import frame.base.bean.PageList;
import frame.cache.CacheStore;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public abstract class PageAdapter<T> extends BaseAdapter {
    public PageList<T> pageList;
    protected Context context;
    private String cacheKey;

    public abstract String getCacheName();

    public abstract String getItemKey(T item);

    public abstract String getSectionName();

    public PageAdapter(Context context, PageList<T> dataSource) {
        this.pageList = dataSource;
        this.context = context;
    }

    /**
     * Only adapters built with a cacheKey write to CacheStore; the other constructor leaves the
     * key null, so saving is skipped.
     */
    public PageAdapter(Context context, PageList<T> dataSource, String cacheKey) {
        this.pageList = dataSource;
        this.context = context;
        this.cacheKey = cacheKey;
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    public T getPageItem(int position) {
        return pageList.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return pageList.getItem(position);
    }

    /**
     * The id is just the position, so it changes whenever items are merged or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh(PageList<T> source) {
        if (this.pageList != null) {
            this.pageList.assignFrom(source);
            removeDuplicates(source);
            notifyDataSetChanged();
            if(cacheKey!=null){
                Logger.d("序列化",("序列化"+cacheKey));
                CacheStore.save(cacheKey, this.pageList);
            }
        }

    }

    public void loadMore(PageList<T> source) {
        if (this.pageList != null) {
            this.pageList.appendFrom(source);
            removeDuplicates(source);
            notifyDataSetChanged();
            if(cacheKey!=null){
                Logger.d("序列化",("序列化"+cacheKey));
                CacheStore.save(cacheKey, this.pageList);
            }
        }
    }

    public void loadPrevious(PageList<T> source) {
        if (this.pageList != null) {
            this.pageList.prependFrom(source);
            removeDuplicates(source);
            if(cacheKey!=null){
                Logger.d("序列化",("序列化:"+cacheKey));
                CacheStore.save(cacheKey, this.pageList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 去除重复项，根据getItemKey
     */
    public void removeDuplicates(PageList<T> source) {
        if (this.pageList != null) {
            if (this.pageList.size() > 0) {
                // The first item's key acts as a probe: if it is null, the whole pass is skipped.
                String key = getItemKey(this.pageList.getItem(0));
                if (key == null) {
                    return;
                }
                Set<String> dict = new HashSet<String>();
                Vector<T> items = this.pageList.getItems();
                // Walking from the end keeps the last occurrence of each key and removes the
                // earlier ones; keys [A, B, A] become [B, A]. Removing at i does not shift the
                // indices still to visit. Items with a null key are always kept.
                for (int i = items.size() - 1; i >= 0; i--) {
                    T item = items.get(i);
                    key = getItemKey(item);
                    if (key == null) {
                        continue;
                    }
                    if (dict.contains(key)) {
                        items.remove(i);
                    } else {
                        dict.add(key);
                    }
                }
            }
        }
    }

    public PageList<T> getPageList() {
        return pageList;
    }

    public void setPageList(PageList<T> pageList) {
        this.pageList = pageList;
    }
}
