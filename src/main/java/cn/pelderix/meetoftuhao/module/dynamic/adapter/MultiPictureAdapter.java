/*
 * Backs a grid of square picture thumbnails tied to one large preview view passed in from outside.
 * Exactly one MultiPictureBean is meant to carry the selected flag: binding that item also loads
 * its picture into the preview and shows a mask over its cell. Clicking any other cell moves the
 * flag to that item and calls notifyDataSetChanged, and the rebind that follows loads the new
 * picture into the preview. The preview only changes through this rebind, so a list with no
 * selected item leaves it untouched.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class MultiPictureAdapter extends BaseAdapter {
    private Context context;
    private List<MultiPictureBean> pictures;
    private SimpleDraweeView imageView;
    private int itemSize;

    public MultiPictureAdapter(Context context, SimpleDraweeView imageView, List<MultiPictureBean> pictures, int itemSize) {
        this.context = context;
        this.imageView = imageView;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.pictures = pictures == null ? new ArrayList<MultiPictureBean>() : pictures;
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_dynamic_multi_pic_item, null);
            holder = new PictureHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.dynamic_multi_pic_item_rl);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_multi_pic_item_img);
            holder.solidMask = (ImageView) convertView.findViewById(R.id.dynamic_multi_pic_item_solid);
            // The square size is set only when a cell is inflated; recycled cells keep it.
            holder.container.getLayoutParams().width = itemSize;
            holder.container.getLayoutParams().height = itemSize;
            convertView.setTag(holder);
        } else {
            holder = (PictureHolder) convertView.getTag();
        }
        // fullUri is built from the thumbnail URL and thumbUri from the full image URL; the grid
        // cell and the preview's low-res stage use fullUri, while the preview's main request uses
        // thumbUri.
        final Uri fullUri = Uri.parse(ImageUrlUtils.getFullUrl(pictures.get(position).getThumbnailUrl()));
        Uri thumbUri = Uri.parse(ImageUrlUtils.getFullUrl(pictures.get(position).getImageUrl()));
        // The selected picture is also shown in the large preview view
        if (pictures.get(position).isSelected()) {
            BasePostprocessor postprocessor = new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    // Caps the decoded bitmap's width and height at phoneInfo.dpi.
                    if (bitmap.getWidth() > MyApplication.phoneInfo.dpi)
                        bitmap.setWidth(MyApplication.phoneInfo.dpi);
                    if (bitmap.getHeight() > MyApplication.phoneInfo.dpi)
                        bitmap.setHeight(MyApplication.phoneInfo.dpi);
                }

                @Override
                public String getName() {
                    return "redMeshPostprocessor";
                }
            };

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(thumbUri)
                    .setPostprocessor(postprocessor)
                    .setResizeOptions(new ResizeOptions(MyApplication.phoneInfo.width / 3 * 2, MyApplication.phoneInfo.width / 3 * 2))
                    .build();
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    // If the main preview request fails, the preview falls back to the fullUri
                    // picture.
                    imageView.setImageURI(fullUri);
                }
            };
            final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setLowResImageRequest(ImageRequest.fromUri(fullUri))
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .build();
            imageView.setController(controller);
            holder.solidMask.setVisibility(View.VISIBLE);
        } else {
            holder.solidMask.setVisibility(View.GONE);
        }
        // Each cell is decoded at its own itemSize, whether or not it is selected.
        ResizeOptions resizeOptions = new ResizeOptions(itemSize, itemSize);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(fullUri).setResizeOptions(resizeOptions).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.image.getController())
                .setImageRequest(request)
                .build();
        holder.image.setController(controller);

        // The selected cell is made non-clickable, so clicking it again does not rebind the list.
        if (!pictures.get(position).isSelected()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < pictures.size(); i++) {
                        // Sets the flag on the clicked position and clears it on every other item,
                        // keeping a single selection.
                        pictures.get(i).setSelected(i == position);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }

        return convertView;
    }

    class PictureHolder {
        private RelativeLayout container;
        private SimpleDraweeView image;
        private ImageView solidMask;
    }
}
