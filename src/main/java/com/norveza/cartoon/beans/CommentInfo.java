/*
 * One comment as CartoonCommentAdapter shows it, which reads the guest name, content and time;
 * commentCount is kept as text beside them, and nothing is parsed or checked.
 */
package com.norveza.cartoon.beans;

public class CommentInfo {

	private String commentCount;
	private String guestName;
	private String content;
	private String time;

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
