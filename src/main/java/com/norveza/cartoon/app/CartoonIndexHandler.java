/*
 * Parses a cartoon's detail page into one CartoonIndexInfo held at index 0. CartoonItem fills the
 * basic fields, Newchaps and Comments start fresh lists, and each Newchap or Comment appends to
 * its list and sets the list on the entry. The order matters: CartoonItem has to come before any
 * Newchap or Comment, and each container tag before its children, since the children write through
 * infos[0] and the started list.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonIndexInfo;
import com.norveza.cartoon.beans.ChapterInfo;
import com.norveza.cartoon.beans.CommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonIndexHandler extends HandlerBase
{
    /** 漫画首页信息，只存放一条 */
    private CartoonIndexInfo infos[];
    
    /** 章节列表 */
    private List<ChapterInfo> chapterList;
    
    /** 评论列表 */
    private List<CommentInfo> commentList;
    
    /** 评论总数 */
    private String commentCount = "3";
    
    @Override
    public Object[] getParsedData()
    {
        return infos;
    }
    
    @Override
    public void startDocument() throws SAXException
    {
        // One slot per document; it stays null if no CartoonItem arrives.
        infos = new CartoonIndexInfo[1];
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        if(localName.equals("CartoonItem"))
        {
            CartoonIndexInfo info = new CartoonIndexInfo();
            info.setId(attributes.getValue("id")); //漫画ID
            info.setImageUrl(attributes.getValue("image")); //漫画图片
            info.setName(attributes.getValue("name")); //漫画名称
            info.setAuthor(attributes.getValue("author")); //作者
            info.setCategory(attributes.getValue("catalogid")); //漫画分类
            // popularity and chapcount have to be numeric; a missing or malformed value throws out
            // of the parse.
            info.setPopularity(Float.parseFloat(attributes.getValue("popularity"))); //漫画热度
            info.setStatue(attributes.getValue("status")); //是否完结
            info.setChapterCount(Integer.parseInt(attributes.getValue("chapcount")));
            info.setDescription(attributes.getValue("description"));
            infos[0] = info;
        }
        else if(localName.equals("Newchaps"))
        {
            chapterList = new ArrayList<ChapterInfo>();
        }
        else if(localName.equals("Comments"))
        {
            commentList = new ArrayList<CommentInfo>();
            commentCount = attributes.getValue("totalNum");
        }
        else if(localName.equals("Newchap"))
        {
            ChapterInfo info = new ChapterInfo();
            info.setChapterId(attributes.getValue("chapterId"));
            info.setChapterName(attributes.getValue("chapterName"));
            chapterList.add(info);
            infos[0].setNewChapList(chapterList);
        }
        else if(localName.equals("Comment"))
        {
            CommentInfo info = new CommentInfo();
            info.setCommentCount(commentCount);
            info.setGuestName(attributes.getValue("guestName"));
            info.setContent(attributes.getValue("content"));
            info.setTime(attributes.getValue("time"));
            commentList.add(info);
            infos[0].setCommentList(commentList);
        }
    }
}
