// Stand-in for the community SDK (outside code, not served): picks the cafe menu to search in from a list shown when
// its label is tapped ("all menus" first).
package com.naver.plug.cafe.ui.articles;

import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.PlugHost;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuSelector {
	public interface OnMenuSelectedListener {
		void onMenuSelected(Menu menu);
	}

	static final List<Menu> MENUS = Arrays.asList(new Menu(1, "Notice"), new Menu(2, "Guides"), new Menu(3, "Free talk"));

	public MenuSelector(final PlugHost host, final TextView label, final OnMenuSelectedListener listener) {
		label.setOnClickListener(v -> {
			List<Pair<String, Runnable>> items = new ArrayList<>();
			items.add(new Pair<>(host.getString(R.string.plug_all_menus), () -> select(label, null, listener)));
			for (Menu menu : MENUS) {
				items.add(new Pair<>(menu.menuName, () -> select(label, menu, listener)));
			}
			host.showMenuDialog("Menu", items);
		});
	}

	private static void select(TextView label, Menu menu, OnMenuSelectedListener listener) {
		label.setText(menu == null ? label.getContext().getString(R.string.plug_all_menus) : menu.menuName);
		listener.onMenuSelected(menu);
	}
}
