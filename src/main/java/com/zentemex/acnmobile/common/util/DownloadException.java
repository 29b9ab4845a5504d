package com.zentemex.acnmobile.common.util;

/**
 * Thrown by a Worker whose download failed; it carries the Worker so that the download can be
 * tried again.
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The Worker that failed, for the caller to run again.
	 */
	private final Worker worker;

	public DownloadException(Worker worker, Throwable cause) {
		super(cause);
		this.worker = worker;
	}

	public Worker getWorker() {
		return worker;
	}
}
