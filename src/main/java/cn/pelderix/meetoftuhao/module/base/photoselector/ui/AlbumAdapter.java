/*
 * Supplies one AlbumItem row per AlbumModel, reusing a recycled row when one is passed in and
 * binding each album at half of a 56 dp size.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.pelderix.meetoftuhao.module.base.photoselector.model.AlbumModel;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.ArrayList;

public class AlbumAdapter extends BaseListAdapter<AlbumModel> {
    /**
     * Converted to pixels once per adapter; if the conversion gives 112 px, bind receives 56.
     */
    private int itemSize = MyApplication.phoneInfo.dpToPx(56);

    public AlbumAdapter(Context context, ArrayList<AlbumModel> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItem albumItem = null;
        if (convertView == null) {
            albumItem = new AlbumItem(context);
            convertView = albumItem;
        } else {
            albumItem = (AlbumItem) convertView;
        }
        albumItem.bind(items.get(position), itemSize / 2);
        return convertView;
    }
}
