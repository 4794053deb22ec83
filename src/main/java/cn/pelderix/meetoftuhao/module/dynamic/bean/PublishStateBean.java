/*
 * Describes one post waiting to be published: its kind, text, local media, upload results and
 * outcome. PublishTask reads type to choose a path and writes the server's file name and URLs back
 * into this object. It also sets state, and the images' own results live in imgFiles. The same
 * instance stays in PublishQueue.publishStates until the post succeeds.
 */
package cn.pelderix.meetoftuhao.module.dynamic.bean;

import java.io.Serializable;
import java.util.List;

public class PublishStateBean implements Serializable{
	
	private static final long serialVersionUID = 7419228452229210970L;
	/**
	 * 0 publishes text at once, 1 compresses and uploads imgFiles first, and 2 uploads the video
	 * first. PublishTask fails any other value immediately.
	 */
	private int type;
	private String content;
	private Integer sync;
	private List<String> localPaths;
	/**
	 * Written by PublishTask as 1 on success and 2 on failure; it stays 0 until then.
	 */
	private int state;
	/**
	 * Picks the audit toast after publishing: 2 for video, 1 for photo, anything else for a
	 * general post.
	 */
	private int videoPicType;
	private String localVideoUrl;
	private Double rotate;
	private String cutposition;
	/**
	 * For a video post this comes from the upload response. A non-empty value makes PublishTask
	 * skip the video upload and publish directly.
	 */
	private String fileName;
	private String imgUrl;
	/**
	 * PublishTask copies imgUrl and this into the new Dynamic only when this is non-null.
	 */
	private String imgSmallUrl;
	private String videoUrl;
	private List<PublishImgFileBean> imgFiles;
	/**
	 * Only getters exist for these two fields, and PublishTask passes their values to
	 * publishDynamic.
	 */
	private double latitude;
	private double longitude;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getSync() {
		return sync;
	}
	public void setSync(Integer sync) {
		this.sync = sync;
	}
	public List<String> getLocalPaths() {
		return localPaths;
	}
	public void setLocalPaths(List<String> localPaths) {
		this.localPaths = localPaths;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getVideoPicType() {
		return videoPicType;
	}
	public void setVideoPicType(int videoPicType) {
		this.videoPicType = videoPicType;
	}
	public String getLocalVideoUrl() {
		return localVideoUrl;
	}
	public void setLocalVideoUrl(String localVideoUrl) {
		this.localVideoUrl = localVideoUrl;
	}
	public Double getRotate() {
		return rotate;
	}
	public void setRotate(Double rotate) {
		this.rotate = rotate;
	}
	public String getCutposition() {
		return cutposition;
	}
	public void setCutposition(String cutposition) {
		this.cutposition = cutposition;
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
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	public List<PublishImgFileBean> getImgFiles() {
		return imgFiles;
	}
	public void setImgFiles(List<PublishImgFileBean> imgFiles) {
		this.imgFiles = imgFiles;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	
	
	/**
	 * localPaths, state, URLs and coordinates are left out. Each image is written as its index
	 * followed by its text with no separator, so two images give
	 * ",imgFileList={20,localImgUrl=...1,localImgUrl=...}".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("type="+type);
		sb.append(",content="+content);
		sb.append(",sync="+sync);
		sb.append(",videoPicType="+videoPicType);
		sb.append(",localVideoUrl="+localVideoUrl);
		sb.append(",rotate="+rotate);
		sb.append(",cutposition="+cutposition);
		sb.append(",fileName="+fileName);
		if (imgFiles != null && !imgFiles.isEmpty()) {
			sb.append(",imgFileList={"+imgFiles.size());
			for(int i= 0;i <imgFiles.size(); i++){
				sb.append(i+","+imgFiles.get(i).toString());
			}
			sb.append("}");
		}
		
		return sb.toString();
	}
	
	
}
