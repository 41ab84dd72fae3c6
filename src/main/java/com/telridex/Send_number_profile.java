/*
 * Reuses Send_number_groups unchanged; only its name differs, so both send the same request.
 */
package com.telridex;

import android.content.Context;

/**
 * Raises the new-connection count after an accept on a profile; the request is the one
 * Send_number_groups sends for a group member.
 */
class Send_number_profile extends Send_number_groups {

	Send_number_profile(Context context) {
		super(context);
	}
}
