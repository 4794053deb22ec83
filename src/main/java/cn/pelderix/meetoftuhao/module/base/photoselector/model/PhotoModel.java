/*
 * Holds one image path and its checked state. It is Serializable so the activity can read it from
 * a message Bundle under "photo".
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.model;

import java.io.Serializable;

/**
 * 单张照片的数据模型
 *
 */
public class PhotoModel implements Serializable{
	private static final long serialVersionUID = 1L;

	private String path;
	private boolean checked;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		System.out.println("checked " + checked + " for " + path);
		this.checked = checked;
	}

	/**
	 * Hash and equality use only path, so two models for the same file match whatever their
	 * checked flags are. A null path hashes to 31; otherwise the hash is 31 + path.hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets subclass instances compare equal by path as well.
		if (!(obj instanceof PhotoModel))
			return false;
		PhotoModel other = (PhotoModel) obj;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}
	
}
