/*
 * Wraps the cause of a failed download so that onError receivers can inspect it.
 */
package com.minelor.image;

public class ImageException extends Exception {
	public ImageException() {
		super();
	}

	public ImageException(Throwable e) {
		super(e);
	}
}
