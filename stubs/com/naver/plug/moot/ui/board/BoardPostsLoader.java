// Stand-in for the community SDK (outside code, not served): loads lounge board-post searches. The lounge server
// can't be had, so it searches its own small set of posts for the query, in one board or all, newest first.
package com.naver.plug.moot.ui.board;

import android.os.Handler;
import android.os.Looper;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BoardPostsLoader {
	public interface Callback {
		void onLoaded(MootResponses.MootBoardPostsResponse response, PlugError error);
	}

	// The lounge's posts; board ids as in BoardSelector.BOARDS.
	static final List<MootResponses.Post> POSTS = Arrays.asList(
			new MootResponses.Post(1, "Season two begins", "Season two brings a new arena", "2024-06-01"),
			new MootResponses.Post(2, "Arena tips", "Win in the arena with shields", "2024-05-28"),
			new MootResponses.Post(3, "Arena is fun", "Anyone up for a match tonight", "2024-06-03"),
			new MootResponses.Post(2, "Farming gold", "Where to farm gold", "2024-04-01"));

	private final Callback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BoardPostsLoader(Callback callback) {
		this.callback = callback;
	}

	/** Loads the posts whose title or text holds the query (in the board, or all if null); answers later. */
	public void load(String query, Board board) {
		String word = query.toLowerCase(Locale.ROOT);
		final List<MootResponses.Post> found = new ArrayList<>();
		for (MootResponses.Post post : POSTS) {
			if ((board == null || board.boardId == post.boardId)
					&& (post.title + "\n" + post.content).toLowerCase(Locale.ROOT).contains(word)) {
				found.add(post);
			}
		}
		Collections.sort(found, (a, b) -> b.createdAt.compareTo(a.createdAt));
		handler.post(() -> callback.onLoaded(new MootResponses.MootBoardPostsResponse(found), null));
	}
}
