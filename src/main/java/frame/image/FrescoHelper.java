package frame.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoHelper {

    /** Fresco's pipeline set-up: images are decoded down to the size their views ask for. */
    public static ImagePipelineConfig buildConfig(Context context) {
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .build();
    }

    /**
     * A controller that shows uri in view decoded at about width x height pixels, reusing the
     * view's old controller.
     */
    public static DraweeController buildController(DraweeView<?> view, Uri uri, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        return Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
    }

    public static DraweeController createController(DraweeView<?> view, Uri uri, int width, int height) {
        return buildController(view, uri, width, height);
    }

    public static DraweeController buildResizeController(DraweeView<?> view, Uri uri, int width, int height) {
        return buildController(view, uri, width, height);
    }

    public static DraweeController createResizeController(DraweeView<?> view, Uri uri, int width, int height) {
        return buildController(view, uri, width, height);
    }
}
