package cn.pelderix.meetoftuhao.module.mall.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.BrandBean;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 商城首页的品牌格子：品牌图和名字，点击进入该品牌的商品列表
 */
public class BrandAdapter extends BaseAdapter {
    private Context context;
    private List<BrandBean> items;

    public BrandAdapter(Context context, List<BrandBean> items) {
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
        BrandViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_mall_brand_item, null);
            holder = new BrandViewHolder();
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.mall_brand_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.mall_brand_item_tx);
            convertView.setTag(holder);
        } else {
            holder = (BrandViewHolder) convertView.getTag();
        }
        final BrandBean item = items.get(position);
        holder.icon.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(item.getImageUrl())));
        holder.name.setText(item.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.setJumpMall(new JumpMall(3, item.getName(), item.getId()));
                Navigator.open(context, MallDetailActivity.class);
            }
        });
        return convertView;
    }

    private class BrandViewHolder {
        SimpleDraweeView icon;
        TextView name;
    }
}
