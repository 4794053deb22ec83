/*
 * Lays out a long article as a list of sections, each showing its text, its image or both. Images
 * are stretched to the screen width less 24dp, take their height from the section's own width and
 * height, and are decoded through Fresco at half the laid-out size. The gap under each image
 * depends on the next section: another image-only section gets the image-to-image gap, anything
 * else the text-to-image gap. setSections swaps the whole list and refreshes the rows.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class LongContentAdapter extends BaseAdapter {
    private List<LongContentSection> sections;
    private Context context;
    private int imageWidth;

    public LongContentAdapter(Context context, List<LongContentSection> sections) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0.
        if (sections == null) {
            sections = new ArrayList<LongContentSection>();
        }
        this.sections = sections;
        // The image width is computed once from the phone's screen width minus 24dp.
        imageWidth = MyApplication.phoneInfo.width - MyApplication.phoneInfo.dpToPx(24);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LongContentViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_date_theme_detail_content_item, null);
            viewHolder = new LongContentViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.yh_theme_detail_content_tv);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.yh_theme_detail_content_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LongContentViewHolder) convertView.getTag();
        }

        LongContentSection section = sections.get(position);

        // textLength counts null as 0, so a section with null or empty text hides the text view.
        if (textLength(section.getText()) > 0) {
            viewHolder.textView.setVisibility(View.VISIBLE);
            viewHolder.textView.setText(section.getText());

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.textView.getLayoutParams();
            // The bottom margin is changed in place on the text view's existing params object.
            lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.ddlc_text_to_img);
        } else {
            viewHolder.textView.setVisibility(View.GONE);
        }

        if (textLength(section.getImageUrl()) > 0) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            // Clears any image a recycled row was showing before the new request loads.
            viewHolder.imageView.setImageBitmap(null);

            int width = section.getWidth();
            int height = section.getHeight();

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            lp.width = imageWidth;
            // Height follows the section's aspect ratio, e.g. width 800, height 600 and imageWidth
            // 1000 give 750. A width of 0 gives a square image.
            lp.height = width > 0 ? imageWidth * height / width : imageWidth;

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUrlUtils.getFullUrl(section.getImageUrl())))
                    .setResizeOptions(new ResizeOptions(lp.width / 2, lp.height / 2)).build();
            // Passing the old controller lets Fresco reuse it for the recycled view.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(viewHolder.imageView.getController()).build();
            viewHolder.imageView.setController(controller);

            // 相邻的2个都是图片时
            if (sections.size() > position + 1 && textLength(sections.get(position + 1).getText()) == 0 && textLength(sections.get(position + 1).getImageUrl()) > 0) {
                lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.ddlc_img_to_img);
            } else {
                lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.ddlc_text_to_img);
            }

            viewHolder.imageView.setLayoutParams(lp);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Length of s, with null counted as 0.
     */
    private int textLength(String s) {
        if (s == null) {
            return 0;
        }
        return s.length();
    }

    /**
     * 刷新数据
     *
     * @param sections
     */
    public void setSections(List<LongContentSection> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    /**
     * Holds the text and image views of one section row.
     */
    class LongContentViewHolder {
        private TextView textView;
        private SimpleDraweeView imageView;
    }
}
