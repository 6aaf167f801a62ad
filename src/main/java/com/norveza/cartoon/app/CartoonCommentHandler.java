/*
 * Parses a comment reply into a CommentInfo array sized from the commentcount attribute. Each
 * comment is tagged with the totalNum value read from the Comments element.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CommentInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonCommentHandler extends HandlerBase {

    private int i = 0;

    private String totalNum = "0";

    // 评论列表变量
    private CommentInfo[] infos;

    @Override
    public Object[] getParsedData() {
        return infos;
    }

    @Override
    public void startDocument() throws SAXException {

    }

    // 节点开始时调用
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        /*
         * <?xml version="1.0" encoding="utf-8" standalone="yes" ?> <Comments
         * commentcount="56"> <Comment guestName="0String"
         * content="完结啊这种事真的超开心的" time="2012-08-30" /> </Comments>
         */
        if (localName.equals("Comments")) {
            // commentcount="56" gives 56 slots, and Comment elements past that count are dropped.
            infos = new CommentInfo[Math.max(0, Integer.parseInt(attributes.getValue("commentcount")))];
            totalNum = attributes.getValue("totalNum");
            // A totalNum of "0" swaps in a single null slot, so the caller gets a one-element
            // array in place of an empty one. Any Comment element that follows would fill that
            // slot.
            if ("0".equals(totalNum)) {
                infos = new CommentInfo[1];
                infos[0] = null;
            }
        } else if (localName.equals("Comment")) {
            CommentInfo info = new CommentInfo();
            info.setCommentCount(totalNum);
            info.setGuestName(attributes.getValue("guestName"));
            info.setContent(attributes.getValue("content"));
            info.setTime(attributes.getValue("time"));
            if (infos != null && i < infos.length) {
                infos[i++] = info;
            }
        }
    }
}
