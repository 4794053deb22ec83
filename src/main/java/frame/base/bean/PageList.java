/*
 * Holds one page of list items together with a has-next flag and a title, and merges other pages
 * into itself. Items live in a Vector that starts non-null, but setItems can set it to null, so
 * size, getItem and removeAt return 0 or null in that case, while getItems re-creates an empty
 * list. assignFrom replaces the contents, appendFrom adds the incoming items after the current
 * ones and prependFrom adds them before. All three copy hasNext and title from the incoming page.
 */
package frame.base.bean;

import java.io.Serializable;
import java.util.Vector;

public class PageList<T> implements Serializable {
    private static final long serialVersionUID = 5239968360684098813L;
    private boolean hasNext;
    private Vector<T> items = new Vector<T>();
    private NextPageListener<T> nextPageListener;
    public String title;

    // 是否有下一页
    public boolean getHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    // 条目列表
    public Vector<T> getItems() {
        // Re-creates the list after setItems(null), so callers of getItems never receive null.
        if (items == null) {
            items = new Vector<T>();
        }
        return items;
    }

    public void setItems(Vector<T> items) {
        this.items = items;
    }

    public int size() {

        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        // Null comes back only when the list itself is null; a position outside 0..size-1 still
        // throws from Vector.
        return items == null ? null : items.get(position);
    }

    public T removeAt(int position) {
        return items == null ? null : items.remove(position);
    }

    public void remove(Object item) {
        items.remove(item);
    }

    public String getTitle() {
        // With a listener attached, the built title overwrites the stored field on every call, so
        // a value given to setTitle lasts only until the next getTitle.
        if (nextPageListener != null) {
            title = nextPageListener.buildTitle(this);
            return title;
        } else {
            return title;
        }
    }

    public void setTitleNumber(int title) {
        // Stores the number as text, e.g. 3 becomes "3".
        this.title = title + "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void assignFrom(PageList<T> pageList) {
        this.hasNext = pageList.hasNext;
        // Clears and refills the existing Vector instead of swapping the reference, so anyone
        // holding the list from getItems sees the new contents.
        this.items.clear();
        this.items.addAll(pageList.getItems());
        this.title = pageList.title;
    }

    public void appendFrom(PageList<T> pageList) {
        this.hasNext = pageList.hasNext;
         this.items.addAll(pageList.getItems());
        this.title = pageList.title;
    }
    public void prependFrom(PageList<T> pageList) {
        this.hasNext = pageList.hasNext;
        // Keeps a copy of the current items so the incoming page goes first: current [c, d] with
        // incoming [a, b] gives [a, b, c, d].
        Vector<T> temp = new Vector<T>();
        temp.addAll(this.items);
        this.items.clear();
        this.items.addAll(pageList.getItems());
        this.items.addAll(temp);
        this.title = pageList.title;
    }

    public static interface NextPageListener<T> extends Serializable {
        String buildTitle(PageList<T> pageList);
    }
}
