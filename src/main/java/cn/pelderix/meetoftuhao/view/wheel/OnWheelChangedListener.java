package cn.pelderix.meetoftuhao.view.wheel;

/**
 * 滚轮选中项变化：onChanging 在拖动中每次换项时，onChanged 在滚动停下后
 */
public interface OnWheelChangedListener {

    void onChanging(WheelView wheel);

    void onChanged(WheelView wheel);
}
