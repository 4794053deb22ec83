/*
 * Holds one album row: its display name, the count of kept photos, the cover image path, and
 * whether it is the album currently chosen. PhotoDataSource builds and counts these, and the
 * activity's list flips selected.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.model;

/**
 * 相册数据模型
 *
 */
public class AlbumModel {
	
	private String name;
	private int count;
	private String coverPath;
	private boolean selected;
	
	public AlbumModel() {
		
	}
	
	public AlbumModel(String name, int count, String coverPath) {
		this.name = name;
		this.count = count;
		this.coverPath = coverPath;
	}

	public AlbumModel(String name, int count, String coverPath, boolean selected) {
		this.name = name;
		this.count = count;
		this.coverPath = coverPath;
		this.selected = selected;
	}
	
	
	
	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Called while rows are scanned, once for each kept photo.
	 */
	public void incrementCount() {
		++this.count;
	}
	
}
