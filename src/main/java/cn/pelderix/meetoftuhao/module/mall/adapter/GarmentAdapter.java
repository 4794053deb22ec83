package cn.pelderix.meetoftuhao.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.mall.activity.MallActivity;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import java.util.List;

/**
 * 商城首页的商品分类格子：图标和名字，点击进入该分类的商品列表
 */
public class GarmentAdapter extends BaseAdapter {
    private Context context;
    private List<MallActivity.GarmentItem> items;

    public GarmentAdapter(Context context, List<MallActivity.GarmentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GarmentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_mall_garment_item, null);
            holder = new GarmentViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.mall_garment_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.mall_garment_item_tx);
            convertView.setTag(holder);
        } else {
            holder = (GarmentViewHolder) convertView.getTag();
        }
        final MallActivity.GarmentItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.name.setText(item.name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分类 id 作为大类，按装扮查询
                MyApplication.setJumpMall(new JumpMall(3, item.name, item.id));
                Navigator.open(context, MallDetailActivity.class);
            }
        });
        return convertView;
    }

    private class GarmentViewHolder {
        ImageView icon;
        TextView name;
    }
}
