/*
 * Shows map search results as rows of title and address, and reports a tapped row to the Handler
 * with the result object and its position. When showSelected is true, taps post message 33, and a
 * check icon marks the row whose result is the same object as MapActivity.selectedResult.
 * Otherwise taps post message 34 and the icon is left as inflated.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.date.activity.MapActivity;

import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.Vector;

public class MapAroundAdapter extends BaseAdapter {
    private Vector<SearchResultObject.SearchResultData> results;
    private Context context;
    private Handler handler;
    /**
     * Chooses both the message code sent on tap and whether the selection icon is updated during
     * binding.
     */
    private Boolean showSelected;

    public MapAroundAdapter(Context context,
                            Vector<SearchResultObject.SearchResultData> results,
                            Handler handler, Boolean showSelected) {
        this.results = results;
        this.context = context;
        this.handler = handler;
        this.showSelected = showSelected;
    }

    @Override
    public int getCount() {

        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapAroundViewHolder holder = null;
        if (convertView == null) {
            holder = new MapAroundViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.date_map_arounditem, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.infoText = (TextView) convertView.findViewById(R.id.info);
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.map_arounditem_ly);
            holder.selectImage = (ImageView) convertView
                    .findViewById(R.id.map_select_img);

            convertView.setTag(holder);
        } else {
            holder = (MapAroundViewHolder) convertView.getTag();
        }

        final SearchResultObject.SearchResultData result = results.get(position);
        // Appending "" yields a String even when the field is null.
        holder.titleText.setText(result.title + "");
        holder.infoText.setText(result.address + "");
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message m = new Message();
                m.obj = result;
                if (showSelected) {
                    m.what = 33;
                } else {
                    m.what = 34;
                }
                m.arg1 = position;
                handler.sendMessage(m);
            }
        });

        if (showSelected) {
            // This is an identity comparison: only the exact object held in
            // MapActivity.selectedResult is marked, never an equal copy. Visibility is set both
            // ways so that a recycled row does not keep an old mark.
            if (result == MapActivity.selectedResult) {
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class MapAroundViewHolder {
        TextView titleText; // 标题
        TextView infoText; // 信息
        LinearLayout itemLayout; // 整个item
        ImageView selectImage; // 显示已选的图标
    }

}
