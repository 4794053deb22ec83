package cn.pelderix.meetoftuhao.module.mall.bean;

import java.io.Serializable;

/**
 * 商城跳转参数：商品类型（1 宝石，2 座驾，3 装扮）、标题和大类 id
 */
public class JumpMall implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public String title;
    public long big;

    public JumpMall(int type, String title, long big) {
        this.type = type;
        this.title = title;
        this.big = big;
    }
}
