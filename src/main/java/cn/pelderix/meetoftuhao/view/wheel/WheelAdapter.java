package cn.pelderix.meetoftuhao.view.wheel;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    /** 最长一项的长度（字符数），用于估算宽度 */
    int getMaximumLength();
}
