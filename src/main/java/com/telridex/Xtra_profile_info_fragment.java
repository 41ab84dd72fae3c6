/*
 * Supplies tab content for a TabHost but returns no view.
 */
package com.telridex;

import android.view.View;
import android.widget.TabHost;

public class Xtra_profile_info_fragment implements TabHost.TabContentFactory{

		@Override
		public View createTabContent(String tag) {
			return null;
		}
}
