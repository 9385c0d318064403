/*
 * Serializable wrapper around a list of PicFile objects.
 */
package com.galmetra.qmsd.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicFileList implements Serializable {

	private static final long serialVersionUID = -3875216853228156167L;
	private List<PicFile> picFiles;

	/**
	 * Creates an empty ArrayList on demand, so this never returns null, even after
	 * setPicFiles(null), and callers can add to it directly.
	 */
	public List<PicFile> getPicFiles() {
		if (picFiles == null) {
			picFiles = new ArrayList<PicFile>();
		}

		return picFiles;
	}

	public void setPicFiles(List<PicFile> picFiles) {
		this.picFiles = picFiles;
	}

}
