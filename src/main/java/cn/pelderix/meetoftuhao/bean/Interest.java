package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 对约会主题感兴趣的一条记录
 */
public class Interest implements Serializable {
    private static final long serialVersionUID = 1L;

    private long appointmentId;
    private User user;

    public long getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
