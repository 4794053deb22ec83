package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 约会去哪儿的主题列表
 */
public class ThemeList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SingleTheme> themes;

    public List<SingleTheme> getThemes() {
        return themes;
    }

    public void setThemes(List<SingleTheme> themes) {
        this.themes = themes;
    }
}
