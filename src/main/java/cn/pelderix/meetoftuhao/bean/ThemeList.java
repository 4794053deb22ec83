package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 约会去哪儿的主题列表
 */
public class ThemeList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DateTheme> themes;

    public List<DateTheme> getThemes() {
        return themes;
    }

    public void setThemes(List<DateTheme> themes) {
        this.themes = themes;
    }
}
