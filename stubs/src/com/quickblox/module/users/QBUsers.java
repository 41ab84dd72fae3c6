// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): keeps the users signed up in
// this process, each with a numeric id, and answers each call at once.
package com.quickblox.module.users;

import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import java.util.HashMap;
import java.util.Map;

public class QBUsers {

	private static final Map<String, QBUser> users = new HashMap<String, QBUser>();

	public static synchronized void signUp(QBUser user, QBCallbackImpl callback) {
		boolean added = !users.containsKey(user.getLogin());
		if (added) {
			// Ids run 1, 2, 3 in sign-up order within this process, where the real service assigns
			// its own ids.
			user.setId(users.size() + 1);
			users.put(user.getLogin(), user);
		}
		callback.onComplete(new Result(added));
	}

	public static synchronized void getUserByLogin(String login, QBCallbackImpl callback) {
		callback.onComplete(new QBUserResult(users.get(login)));
	}

	public static void signOut(QBCallbackImpl callback) {
		callback.onComplete(new Result(true));
	}
}
