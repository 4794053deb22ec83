package cn.pelderix.meetoftuhao.module.dynamic.bean;

import java.io.Serializable;

/**
 * One picture (or video cover) of a dynamic. The server sends the big picture as url and the small
 * one as thumb_url; callers also name them pictureUrl / imageUrl / imgUrl and thumbnailUrl /
 * imgSmallUrl, which are the same two values. A picture not uploaded yet has only a local path.
 */
public class MultiPictureBean implements Serializable {
	private static final long serialVersionUID = 3870916853012573219L;
	private long id;
	/** 发布后服务器给出的对应图片 id */
	private long linkedId;
	private String url;
	private String thumbUrl;
	/** 本地文件路径（未上传的图片） */
	private String path;
	private String title;
	/** 0 图片，1 视频 */
	private int picType;
	private double width;
	private double height;
	private int index;
	/** 多图中当前大图显示的那张 */
	private boolean selected;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(long linkedId) {
		this.linkedId = linkedId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPictureUrl() {
		return url;
	}

	public void setPictureUrl(String pictureUrl) {
		this.url = pictureUrl;
	}

	public String getImageUrl() {
		return url;
	}

	public void setImageUrl(String imageUrl) {
		this.url = imageUrl;
	}

	public String getImgUrl() {
		return url;
	}

	public void setImgUrl(String imgUrl) {
		this.url = imgUrl;
	}

	/** 缩略图，没有时用大图 */
	public String getThumbUrl() {
		return thumbUrl != null && thumbUrl.length() > 0 ? thumbUrl : url;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getThumbnailUrl() {
		return getThumbUrl();
	}

	public void setImgSmallUrl(String imgSmallUrl) {
		this.thumbUrl = imgSmallUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setImgWidth(double imgWidth) {
		this.width = imgWidth;
	}

	public void setImgHeight(double imgHeight) {
		this.height = imgHeight;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
