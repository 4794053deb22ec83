package cn.pelderix.meetoftuhao.view.wheel;

/**
 * 字符串数组做数据的滚轮适配器；数组为 null 时没有数据
 */
public class ArrayWheelAdapter implements WheelAdapter {

    private final String[] items;

    public ArrayWheelAdapter(String[] items) {
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (String s : items) {
            if (s != null && s.length() > max) {
                max = s.length();
            }
        }
        return max;
    }
}
