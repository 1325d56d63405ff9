/*
 * No-argument callback; implementers put the work to run in execute.
 */
package com.app.util;

public interface ApplicationUtilCallBack {
	public void execute();
}
