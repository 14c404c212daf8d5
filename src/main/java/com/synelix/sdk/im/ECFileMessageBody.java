/*
 * File message body holding size, file and thumbnail addresses, extension and a type flag. Setters
 * fill it; getters exist for the size and the file address.
 */
package com.synelix.sdk.im;

public class ECFileMessageBody extends ECMessageBody {
	private long fileSize;
	private String thumbnailFileUrl;
	private String fileUrl;
	private String fileExt;
	/** 服务端type为1时为true. */
	private boolean typeFlag;

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setThumbnailFileUrl(String thumbnailFileUrl) {
		this.thumbnailFileUrl = thumbnailFileUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public void setTypeFlag(boolean typeFlag) {
		this.typeFlag = typeFlag;
	}
}
