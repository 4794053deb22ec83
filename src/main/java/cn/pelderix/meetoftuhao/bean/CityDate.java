package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 同城约会列表（游标分页）
 */
public class CityDate implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<AppointmentMessage> appointments;
    private int cursor;
    private boolean hasMore;

    public boolean hasMore() {
        return hasMore;
    }

    public List<AppointmentMessage> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<AppointmentMessage> appointments) {
        this.appointments = appointments;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
