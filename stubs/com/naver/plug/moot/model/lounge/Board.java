// Stand-in for the community SDK (outside code, not served): a lounge board that posts belong to.
package com.naver.plug.moot.model.lounge;

public class Board {
	public final int boardId;
	public final String boardName;

	public Board(int boardId, String boardName) {
		this.boardId = boardId;
		this.boardName = boardName;
	}
}
