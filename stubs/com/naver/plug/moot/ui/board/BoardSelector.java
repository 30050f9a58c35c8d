// Stand-in for the community SDK (outside code, not served): picks the lounge board to search in from a list shown
// when its label is tapped ("all boards" first).
package com.naver.plug.moot.ui.board;

import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.PlugHost;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.lounge.Board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoardSelector {
	public interface OnBoardSelectedListener {
		void onBoardSelected(Board board);
	}

	static final List<Board> BOARDS = Arrays.asList(new Board(1, "News"), new Board(2, "Tips"), new Board(3, "Chat"));

	public BoardSelector(final PlugHost host, final TextView label, final OnBoardSelectedListener listener) {
		label.setOnClickListener(v -> {
			List<Pair<String, Runnable>> items = new ArrayList<>();
			items.add(new Pair<>(host.getString(R.string.plug_all_boards), () -> select(label, null, listener)));
			for (Board board : BOARDS) {
				items.add(new Pair<>(board.boardName, () -> select(label, board, listener)));
			}
			host.showMenuDialog("Board", items);
		});
	}

	private static void select(TextView label, Board board, OnBoardSelectedListener listener) {
		label.setText(board == null ? label.getContext().getString(R.string.plug_all_boards) : board.boardName);
		listener.onBoardSelected(board);
	}
}
