/*
 * Collects NewChapterInfo items from SAX events, one per newchapter element, filled from its
 * attributes and handed back by getParsedData as an array in document order.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.NewChapterInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析书签漫画的最新章节：每个 newchapter 标签一项，个数不限。
 */
class NewChapterHandler extends HandlerBase
{
    private List<NewChapterInfo> infos = new ArrayList<NewChapterInfo>();

    @Override
    public Object[] getParsedData()
    {
        return infos.toArray(new NewChapterInfo[infos.size()]);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        // Matches on localName, so the parser must report local names; every other element is
        // ignored.
        if ("newchapter".equals(localName))
        {
            NewChapterInfo info = new NewChapterInfo();
            info.setName(attributes.getValue("name"));
            info.setId(attributes.getValue("id"));
            info.setChapterId(attributes.getValue("chapterid"));
            info.setChapterName(attributes.getValue("chaptername"));
            infos.add(info);
        }
    }
}
