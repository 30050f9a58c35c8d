// Stand-in for the community SDK (outside code, not served): loads cafe article searches. The cafe server can't be
// had, so it searches its own small set of articles for the query, in one menu or all, sorted by date or by match.
package com.naver.plug.cafe.ui.articles;

import android.os.Handler;
import android.os.Looper;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ArticlesAdapter {
	public interface LoadListener {
		void onLoaded(int page, Responses.ArticlesResponse response, PlugError error);
	}

	public enum SORT_BY { NEWEST, ACC }

	// The cafe's articles; menu ids as in MenuSelector.MENUS.
	static final List<Responses.Article> ARTICLES = Arrays.asList(
			new Responses.Article(1, "Update notes: new dungeon", "The new dungeon opens this week", "2024-05-20"),
			new Responses.Article(2, "Dungeon guide for beginners", "Dungeon keys, dungeon bosses and dungeon loot", "2024-03-02"),
			new Responses.Article(3, "Best dungeon team?", "Which heroes for the dungeon", "2024-05-10"),
			new Responses.Article(2, "Crafting guide", "How crafting works", "2024-04-15"),
			new Responses.Article(3, "Hello everyone", "New player here", "2024-05-22"));

	private final LoadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ArticlesAdapter(LoadListener listener) {
		this.listener = listener;
	}

	/** Loads the first page of the articles matching the query (in the menu, or all if null); answers later. */
	public void search(final String query, final SORT_BY sortBy, final Menu menu) {
		final String word = query.toLowerCase(Locale.ROOT);
		final List<Responses.Article> found = new ArrayList<>();
		for (Responses.Article article : ARTICLES) {
			if ((menu == null || menu.menuId == article.menuId) && score(article, word) > 0) {
				found.add(article);
			}
		}
		Collections.sort(found, (a, b) -> {
			int byMatch = sortBy == SORT_BY.ACC ? score(b, word) - score(a, word) : 0;
			return byMatch != 0 ? byMatch : b.writeDate.compareTo(a.writeDate);
		});
		handler.post(() -> listener.onLoaded(1, new Responses.ArticlesResponse(found), null));
	}

	// A match in the subject counts twice, one in the content once.
	private static int score(Responses.Article article, String word) {
		return 2 * count(article.subject, word) + count(article.content, word);
	}

	private static int count(String text, String word) {
		String lower = text.toLowerCase(Locale.ROOT);
		int n = 0;
		for (int i = lower.indexOf(word); i >= 0 && !word.isEmpty(); i = lower.indexOf(word, i + 1)) {
			n++;
		}
		return n;
	}
}
