/*
 * Stub: stand-in for the afinal library's HttpHandler, which no package registry serves.
 * The handle of a running FinalHttp request.
 */
package net.tsz.afinal.http;

public class HttpHandler<T> {
	private volatile boolean stopped;

	/**
	 * Stops the request: a request still running ends with onFailure; a finished one is left as
	 * it is.
	 */
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}
}
