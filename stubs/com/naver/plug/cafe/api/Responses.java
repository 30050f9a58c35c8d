// Stand-in for the community SDK (outside code, not served): the cafe article search response.
package com.naver.plug.cafe.api;

import java.util.List;

public class Responses {
	public static class Article {
		public final int menuId;
		public final String subject;
		public final String content;
		public final String writeDate; // yyyy-MM-dd

		public Article(int menuId, String subject, String content, String writeDate) {
			this.menuId = menuId;
			this.subject = subject;
			this.content = content;
			this.writeDate = writeDate;
		}
	}

	public static class ArticlesResponse {
		public final List<Article> articles;

		public ArticlesResponse(List<Article> articles) {
			this.articles = articles;
		}
	}
}
