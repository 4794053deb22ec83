/*
 * Plain data holder for a list item's kind, count, title and content; only content can be read
 * back.
 */
package cn.pelderix.meetoftuhao.bean;

public class ItemBean {
    private int kind;
    private int count;
    private String title;
    private String content;

    public void setKind(int kind)
    {
        this.kind = kind;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return this.content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
