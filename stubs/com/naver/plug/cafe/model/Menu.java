// Stand-in for the community SDK (outside code, not served): a cafe menu (board) that articles belong to.
package com.naver.plug.cafe.model;

public class Menu {
	public final int menuId;
	public final String menuName;

	public Menu(int menuId, String menuName) {
		this.menuId = menuId;
		this.menuName = menuName;
	}
}
