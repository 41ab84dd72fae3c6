// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): a result that carries a user.
package com.quickblox.module.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;

public class QBUserResult extends Result {

	private final QBUser user;

	public QBUserResult(QBUser user) {
		super(user != null);
		this.user = user;
	}

	public QBUser getUser() {
		return user;
	}
}
