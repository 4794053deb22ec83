/*
 * Holds one appointment together with its replier, status, coin amount and paging values (index,
 * size, total). Setters fill it and toString prints a one-line debug form.
 */
package cn.pelderix.meetoftuhao.bean;

public class CreateDateInfo {
    private int status;
    private int pageIndex;
    private int pageSize;
    private User replyer;
    private AppointmentMessage date;
    /**
     * A boxed Double, so the coin may be null; toString then prints "coin=null".
     */
    private Double coin;
    private int replyNumber;
    /**
     * A boxed Integer, unlike the int paging fields, so an unset total stays null rather than 0.
     */
    private Integer total;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public AppointmentMessage getDate() {
        return this.date;
    }

    public void setDate(AppointmentMessage date)
    {
        this.date = date;
    }

    public int getStatus()
    {
        return this.status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public User getReplyer()
    {
        return this.replyer;
    }

    public void setReplyer(User replyer)
    {
        this.replyer = replyer;
    }

    public void setCoin(Double coin)
    {
        this.coin = coin;
    }

    @Override
    public String toString() {
        // Output leaves out pageIndex (the reply count the list shows), pageSize and total.
        return "CreateDateList [status=" + this.status + ", replyer=" + this.replyer + ", coin=" + this.coin + ", reply_number=" + this.replyNumber + ", date=" + this.date + "]";
    }
}
