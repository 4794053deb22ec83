package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 本地保存的登录用户与配置
 */
public class UserSaveData implements Serializable {
    private static final long serialVersionUID = 1L;


    public User user;
    public UserDataConfig dataConfig;
}
