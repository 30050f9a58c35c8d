// Stand-in for the community SDK (outside code, not served): the lounge board-post search response.
package com.naver.plug.moot.api.response;

import java.util.List;

public class MootResponses {
	public static class Post {
		public final int boardId;
		public final String title;
		public final String content;
		public final String createdAt; // yyyy-MM-dd

		public Post(int boardId, String title, String content, String createdAt) {
			this.boardId = boardId;
			this.title = title;
			this.content = content;
			this.createdAt = createdAt;
		}
	}

	public static class MootBoardPostsResponse {
		public final List<Post> posts;

		public MootBoardPostsResponse(List<Post> posts) {
			this.posts = posts;
		}
	}
}
