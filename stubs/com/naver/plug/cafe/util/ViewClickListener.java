// Stand-in for the community SDK (outside code, not served): a click listener that hands the click to onViewClick.
package com.naver.plug.cafe.util;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		onViewClick(view);
	}

	public abstract void onViewClick(View view);
}
