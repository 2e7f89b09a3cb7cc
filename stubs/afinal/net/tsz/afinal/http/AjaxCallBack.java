/*
 * Stub: stand-in for the afinal library's AjaxCallBack, which no package registry serves.
 * FinalHttp calls onLoading, onSuccess and onFailure on the main thread, and
 * onSuccessInBackground on its own thread before onSuccess.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onLoading(long count, long current, Object... o) {
	}

	/**
	 * Turns the answer into what onSuccess gets; by default the answer itself.
	 */
	public Object onSuccessInBackground(T t, Object... o) {
		return t;
	}

	public void onSuccess(Object t, Object... o) {
	}

	public void onFailure(Exception e, Object... o) {
	}
}
