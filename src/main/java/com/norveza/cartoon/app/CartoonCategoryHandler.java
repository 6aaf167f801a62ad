/*
 * Parses two reply shapes into one CartoonCategoryInfo array. An Items list fills slots from 1 up
 * and leaves slot 0 null. A single CartoonItem detail fills slot 0 only. Newchap and Comment
 * elements are added to lists attached to slot 0. These elements need the CartoonItem and their
 * Newchaps or Comments container to appear first, because they write into the array and lists
 * those elements create.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonCategoryInfo;
import com.norveza.cartoon.beans.ChapterInfo;
import com.norveza.cartoon.beans.CommentInfo;
import com.norveza.cartoon.common.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonCategoryHandler extends HandlerBase {

	// 漫画信息变量
	private CartoonCategoryInfo[] infos;

	private int i = 1;// 漫画列表从1开始

	private List<ChapterInfo> chapterList;

	private List<CommentInfo> commentList;

	/**
	 * Holds "3" until a Comments element replaces it with its totalNum attribute. Each comment
	 * parsed afterwards carries that value.
	 */
	private String commentCount = "3";

	private int listCount;

	@Override
	public Object[] getParsedData() {
		return infos;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	// 节点开始时调用
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		/*
		 * <?xml version="1.0" encoding="utf-8" standalone="yes" ?>
		 * 
		 * <Items itemcount="19" count="100"> <Item id="a100" image="img.jpg"
		 * name="美少女战士" popularity="10" newchap="美少女战士第18话" /> <Item id="a101"
		 * image="img.jpg" name="金田一" popularity="10" newchap="金田一第1话" /> <Item
		 * id="a47" image="img.jpg" name="kiss 姐姐" popularity="10" newchap="kiss
		 * 姐姐第10话" /> </Items>
		 */
		if (localName.equals("Items")) {
			MyLog.out("Items");
			// Same layout as the list handler: itemcount 19 gives 20 slots, with slot 0 left null.
			infos = new CartoonCategoryInfo[Math.max(0, Integer.parseInt(attributes
					.getValue("itemcount"))) + 1];
			listCount = Integer.parseInt(attributes.getValue("count"));
			infos[0] = null;
		} else if (localName.equals("Item")) {
			CartoonCategoryInfo info = new CartoonCategoryInfo();
			info.setListCount(listCount);
			info.setId(attributes.getValue("id"));
			info.setImage(attributes.getValue("image"));
			info.setName(attributes.getValue("name"));
			info.setPopularity(Float.parseFloat(attributes
					.getValue("popularity")));
			info.setNewchap(attributes.getValue("newchap"));
			if (infos != null && i < infos.length) {
				infos[i] = info;
				i++;
			}
		} else if (localName.equals("CartoonItem")) {
			// A detail reply replaces any earlier array with a single slot, so only this one item
			// is returned.
			infos = new CartoonCategoryInfo[1];
			CartoonCategoryInfo infoCartoon = new CartoonCategoryInfo();
			infoCartoon.setId(attributes.getValue("id"));
			infoCartoon.setImageUrl(attributes.getValue("image"));
			infoCartoon.setName(attributes.getValue("name"));
			infoCartoon.setAuthor(attributes.getValue("author"));
			infoCartoon.setCategory(attributes.getValue("catalogid"));
			infoCartoon.setPopularity(Float.parseFloat(attributes
					.getValue("popularity")));
			infoCartoon.setStatue(attributes.getValue("status"));
			infoCartoon.setChapterCount(Integer.parseInt(attributes
					.getValue("chapcount")));
			infoCartoon.setDescription(attributes.getValue("description"));
			infos[0] = infoCartoon;
		} else if (localName.equals("Newchaps")) {
			// Each Newchaps element starts a new list, and the Newchap children below append to
			// it.
			chapterList = new ArrayList<ChapterInfo>();
		} else if (localName.equals("Comments")) {
			commentList = new ArrayList<CommentInfo>();
			commentCount = attributes.getValue("totalNum");
		} else if (localName.equals("Newchap")) {
			ChapterInfo chapInfo = new ChapterInfo();
			chapInfo.setChapterId(attributes.getValue("chapterId"));
			chapInfo.setChapterName(attributes.getValue("chapterName"));
			chapterList.add(chapInfo);
			// The same list object is set again after each add, so slot 0 always holds the
			// complete list parsed so far.
			infos[0].setNewChapList(chapterList);
		} else if (localName.equals("Comment")) {
			CommentInfo cInfo = new CommentInfo();
			cInfo.setCommentCount(commentCount);
			cInfo.setGuestName(attributes.getValue("guestName"));
			cInfo.setContent(attributes.getValue("content"));
			cInfo.setTime(attributes.getValue("time"));
			commentList.add(cInfo);
			// As with chapters, the shared comment list is set again after each comment is added.
			infos[0].setCommentList(commentList);
		}
	}

}
