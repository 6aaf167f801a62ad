/*
 * Tests the comment screen reached from a comic page against the stub server. It covers paging
 * through all comments and posting one as a guest. It also covers the message for a comic without
 * comments, answers that carry no total, and the refusal of an empty comment and of a second post
 * inside the server's interval.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.beans.CommentInfo;
import com.norveza.cartoon.host.AppHost;
import com.sq.sdk.version.ConfigVersion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CartoonCommentTest {

	/**
	 * Puts the server's comment interval back to 30 s and turns totalNum back on, so settings a
	 * test changed do not carry over into later tests.
	 */
	@After
	public void defaults() {
		AppHost.server().setCommentInterval(30_000);
		AppHost.server().setTotalNum(true);
	}

	@Test
	public void theComicPagesCommentLinkListsAllCommentsAndAPostComesFirst() {
		StubServer server = AppHost.server();
		// An interval of 0 lets the post below through at once.
		server.setCommentInterval(0);
		int held = server.comments("12").size();
		CartoonComment comments = open("12");
		ListView list = (ListView) comments.findViewById(R.id.listView_comment);
		AppHost.waitFor("the first page", () -> AppHost.rows(list).size() == StubServer.LIST_PAGE);
		assertEquals("热血少年", text(comments, R.id.textView_comment));
		assertEquals("漫客评价（共" + held + "条）", text(comments, R.id.textView_list));
		assertEquals("漫友 " + server.comments("12").get(0).guestName() + " 说：", row(list, 0).getGuestName());
		AppHost.flingToEnd(list);
		// A single fling loads the rest, so all of comic 12's comments fit in two pages.
		AppHost.waitFor("the second page", () -> AppHost.rows(list).size() == held);

		// An empty nickname posts as a guest, whose name is "游客" plus the last 8 characters of SN;
		// taking that substring needs SN to be at least 8 characters long.
		post(comments, "", "第六话什么时候出？");
		AppHost.waitFor("the answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The accepted comment then comes first in the list, and the header count goes up by one.
		AppHost.waitFor("the reload", () -> "第六话什么时候出？".equals(row(list, 0).getContent()));
		String guest = "游客" + ConfigVersion.SN.substring(ConfigVersion.SN.length() - 8);
		assertEquals("漫友 " + guest + " 说：", row(list, 0).getGuestName());
		assertEquals("漫客评价（共" + (held + 1) + "条）", text(comments, R.id.textView_list));
		assertEquals(guest, server.comments("12").get(0).guestName());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.linear_comment0_).getVisibility());
	}

	@Test
	public void aComicWithoutCommentsSaysSo() {
		AppHost.server();
		CartoonComment comments = open("34");
		AppHost.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无评论", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), AppHost.rows((ListView) comments.findViewById(R.id.listView_comment)));
	}

	@Test
	public void listsWithoutTotalNumAsInTheSampleAnswerAreShownAnEmptyOneToo() {
		// With totalNum off, the server's answer has no total; comic 12 still fills its first
		// page, and comic 34 then shows a count of 0 with no rows.
		AppHost.server().setTotalNum(false);
		ListView list = (ListView) open("12").findViewById(R.id.listView_comment);
		AppHost.waitFor("the first page", () -> AppHost.rows(list).size() == StubServer.LIST_PAGE);
		CartoonComment none = open("34");
		AppHost.waitFor("the empty list", () -> text(none, R.id.textView_list).length() > 0);
		assertEquals("漫客评价（共0条）", text(none, R.id.textView_list));
		assertEquals(List.of(), AppHost.rows((ListView) none.findViewById(R.id.listView_comment)));
	}

	@Test
	public void anEmptyCommentAndASecondPostWithin30sAreRefused() {
		StubServer server = AppHost.server();
		CartoonComment comments = open("27");
		AppHost.waitFor("the list", () -> text(comments, R.id.textView_list).length() > 0);
		// A comment that is only a space counts as empty and gets its own toast.
		post(comments, "阿宝", " ");
		assertEquals("您还未填写评论内容！", ShadowToast.getTextOfLatestToast());

		server.setCommentInterval(0);
		post(comments, "阿宝", "老师太逗了");
		AppHost.waitFor("the answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Back at 30 s, the server refuses the second post. The app shows a single message for
		// both a failed connection and a too-early post, and only the first comment is stored.
		server.setCommentInterval(30_000);
		post(comments, "阿宝", "再说一句");
		AppHost.waitFor("the answer", () -> "连接网络失败或您已在30秒内评论过！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("老师太逗了", server.comments("27").get(0).content());
		assertTrue(server.comments("27").stream().noneMatch(c -> c.content().equals("再说一句")));
	}

	/** The comic page of id, and its link to the comments. */
	private static CartoonComment open(String id) {
		// lv_listview on the comic page is the link to that comic's comments.
		AppHost.launch(null, id);
		CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		AppHost.waitFor("the comic page", () -> text(index, R.id.tv_bookname).length() > 0);
		index.findViewById(R.id.lv_listview).performClick();
		return AppHost.startNext(CartoonComment.class);
	}

	private static void post(CartoonComment comments, String nickname, String content) {
		// comment_btn_post0 is clicked before the two fields are filled, and comment_btn_post then
		// sends them.
		comments.findViewById(R.id.comment_btn_post0).performClick();
		((EditText) comments.findViewById(R.id.comment_edit1)).setText(nickname);
		((EditText) comments.findViewById(R.id.comment_edit2)).setText(content);
		comments.findViewById(R.id.comment_btn_post).performClick();
	}

	private static CommentInfo row(ListView list, int i) {
		return (CommentInfo) AppHost.rows(list).get(i);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
