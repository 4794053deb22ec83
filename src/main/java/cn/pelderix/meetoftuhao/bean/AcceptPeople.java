package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 约会中被接受的应约人（缓存在 MyApplication 中）
 */
public class AcceptPeople implements Serializable {
    private static final long serialVersionUID = 1L;
}
