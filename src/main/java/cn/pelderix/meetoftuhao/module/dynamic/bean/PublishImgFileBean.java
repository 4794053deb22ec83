/*
 * Holds one picture of a post as it moves through publishing. It carries the local source path, an
 * optional compressed copy, and the JPEG quality and pixel size sent with the upload, then the
 * file name and two URLs the server returns. An image counts as uploaded once fileName is
 * non-empty, and PublishTask skips such items when a post is run again.
 */
package cn.pelderix.meetoftuhao.module.dynamic.bean;

import java.io.Serializable;

public class PublishImgFileBean implements Serializable {
	private static final long serialVersionUID = -5326026218814308475L;
	private String localImgUrl;
	/**
	 * Set by PublishTask only when compression gave a file no larger than the original.
	 * ImageUploadTask sends it when the file exists and deletes it after a successful upload.
	 */
	private String compressedPath;
	/**
	 * Set only by quality compression (80, 50 or 30). It keeps its previous value, 0 by default,
	 * when the image was sent uncompressed or downscaled.
	 */
	private int quality;
	private double imgWidth;
	private double imgHeight;
	private String fileName;
	private String imgUrl;
	private String imgSmallUrl;
	public String getLocalImgUrl() {
		return localImgUrl;
	}
	public void setLocalImgUrl(String localImgUrl) {
		this.localImgUrl = localImgUrl;
	}
	public String getCompressedPath() {
		return compressedPath;
	}
	public void setCompressedPath(String compressedPath) {
		this.compressedPath = compressedPath;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public double getImgWidth() {
		return imgWidth;
	}
	public void setImgWidth(double imgWidth) {
		this.imgWidth = imgWidth;
	}
	public double getImgHeight() {
		return imgHeight;
	}
	public void setImgHeight(double imgHeight) {
		this.imgHeight = imgHeight;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getImgSmallUrl() {
		return imgSmallUrl;
	}
	public void setImgSmallUrl(String imgSmallUrl) {
		this.imgSmallUrl = imgSmallUrl;
	}
	@Override
	public String toString() {
		// compressedPath and quality are left out of this text.
		return "localImgUrl="+localImgUrl +",imgWidth=" + imgWidth + ",imgHeight="
				+ imgHeight + ",fileName=" + fileName + ",imgUrl=" + imgUrl
				+ ",imgSmallUrl=" + imgSmallUrl;
	}
	
	
	
}
