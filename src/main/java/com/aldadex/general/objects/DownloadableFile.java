/*
 * Plain holder for a file's path, last-modified date and SHA-256 checksum, with no checks on the
 * values set.
 */
package com.aldadex.general.objects;

import java.util.Date;

public class DownloadableFile {

	private String filepath;
	private Date lastModified;
	/**
	 * Kept as text; nothing here computes or compares it.
	 */
	private String sha256Checksum;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public String getSha256Checksum() {
		return sha256Checksum;
	}

	public void setSha256Checksum(String sha256Checksum) {
		this.sha256Checksum = sha256Checksum;
	}
}
