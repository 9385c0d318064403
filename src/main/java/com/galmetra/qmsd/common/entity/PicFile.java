/*
 * Serializable holder for one picture: its name, its local path, the path of a compressed copy, a
 * flag telling whether compression has finished, and the Base64 text made from the compressed
 * image. The getters and setters only read and write fields, and nothing here ties the paths or
 * the Base64 text to the flag, which starts false.
 */
package com.galmetra.qmsd.common.entity;

import java.io.Serializable;

public class PicFile implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -4161713422984163460L;
	/**
	 * 图片名
	 */
	private String picName;
	/**
	 * 图片本地地址
	 */
	private String picLocalPath;
	/**
	 * 压缩到指定大小后的图片本地地址
	 */
	private String picCompressedPath;
	/**
	 * 是否压缩完毕
	 */
	private boolean isCompressedOver = false;
	/**
	 * 压缩后生成的base64字符串
	 */
	private String base64Str;
	
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getPicLocalPath() {
		return picLocalPath;
	}
	public void setPicLocalPath(String picLocalPath) {
		this.picLocalPath = picLocalPath;
	}
	public String getPicCompressedPath() {
		return picCompressedPath;
	}
	/**
	 * 设置压缩后得到的图片的地址
	 * @param picCompressedPath
	 */
	public void setPicCompressedPath(String picCompressedPath) {
		this.picCompressedPath = picCompressedPath;
	}
	public boolean isCompressedOver() {
		return isCompressedOver;
	}
	public void setCompressedOver(boolean isCompressedOver) {
		this.isCompressedOver = isCompressedOver;
	}
	public String getBase64Str() {
		return base64Str;
	}
	public void setBase64Str(String base64Str) {
		this.base64Str = base64Str;
	}
}
