// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): opens a session at once.
package com.quickblox.module.auth;

import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;

public class QBAuth {

	public static void createSession(QBCallbackImpl callback) {
		// Always reports success and never reaches a server, unlike the real call, which requests
		// a session from the service.
		callback.onComplete(new Result(true));
	}
}
