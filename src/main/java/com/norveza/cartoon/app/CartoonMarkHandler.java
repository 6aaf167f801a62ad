/*
 * Collects newchapter tags into a NewChapterInfo array whose length the constructor fixes; tags
 * beyond that length are dropped and slots never reached stay null.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.NewChapterInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonMarkHandler extends HandlerBase
{
    private NewChapterInfo infos [];
    
    private int index = 0;
    
    /**
     * A zero count makes every tag ignored; a negative one makes the allocation throw.
     */
    public CartoonMarkHandler(int count) 
    {
        infos = new NewChapterInfo[count];
    }
    
    @Override
    public Object[] getParsedData()
    {
        return infos;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        if("newchapter".equals(localName))
        {
            if(infos != null && infos.length>index)
            {
                infos[index] = new NewChapterInfo();
                infos[index].setName(attributes.getValue("name"));
                infos[index].setId(attributes.getValue("id"));
                infos[index].setChapterId(attributes.getValue("chapterid"));
                infos[index].setChapterName(attributes.getValue("chaptername"));
                index ++ ;
            }
        }
    }
}
