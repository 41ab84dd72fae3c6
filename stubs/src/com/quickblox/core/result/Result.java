// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): the result a callback receives.
package com.quickblox.core.result;

public class Result {

	private final boolean success;

	public Result(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
