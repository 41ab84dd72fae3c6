// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): the callback its calls answer.
package com.quickblox.core;

import com.quickblox.core.result.Result;

public class QBCallbackImpl {

	@SuppressWarnings("rawtypes")
	public void onComplete(Result result) {
	}
}
