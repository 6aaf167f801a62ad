/*
 * Parses the home page into a fixed array of CartoonMainInfo. Index 0 takes the featured
 * CartoonItem, while ExtendItem and UptodateItem entries fill indices from 1 in document order,
 * sharing one counter. UptodateItems records totalpage, which is copied into each UptodateItem
 * after it, so that container has to come first for the value to be set.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonMainInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonMainHandler extends HandlerBase
{
    /** 漫画主页数据 */
    private CartoonMainInfo infos[];
    
    /** 漫画最新更新总页数 */
    private String totalpage;
    
    /** 下标0存放CartoonItem的信息，其余条目从1开始存放 */
    private int i = 1;
    @Override
    public Object[] getParsedData()
    {
        return infos;
    }

    @Override
    public void startDocument() throws SAXException
    {
        // 43 slots give index 0 plus room for 42 list items; any further item is skipped.
        infos = new CartoonMainInfo[43];
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        if(localName.equals("UptodateItems"))
        {
            totalpage = attributes.getValue("totalpage");
        }
        // ExtendItem entries carry only id and image, with an empty name.
        if(localName.equals("ExtendItem") && infos != null && i < infos.length)
        {
            CartoonMainInfo info = new CartoonMainInfo();
            info.setId(attributes.getValue("id")); //漫画ID
            info.setImage(attributes.getValue("image")); //漫画图片
            info.setName("");
            infos[i] = info;
            i = i + 1;
        }
        else if(localName.equals("UptodateItem") && infos != null && i < infos.length)
        {
            CartoonMainInfo info = new CartoonMainInfo();
            info.setId(attributes.getValue("id")); //漫画ID
            info.setImage(attributes.getValue("image")); //漫画图片
            info.setName(attributes.getValue("name"));
            // A missing or non-numeric popularity throws out of the parse.
            info.setPopularity(Float.parseFloat(attributes.getValue("popularity")));
            info.setNewchap(attributes.getValue("newchap"));
            info.setTotalpage(totalpage);
            infos[i] = info;
            i = i + 1;
        }
        else if(localName.equals("CartoonItem"))
        {
            CartoonMainInfo info = new CartoonMainInfo();
            info.setId(attributes.getValue("id")); //漫画ID
            info.setImageUrl(attributes.getValue("image")); //漫画图片
            info.setName(attributes.getValue("name")); //漫画名称
            info.setAuthor(attributes.getValue("author")); //作者
            info.setCategory(attributes.getValue("catalogid")); //漫画分类
            info.setPopularity(Float.parseFloat(attributes.getValue("popularity"))); //漫画热度
            info.setStatue(attributes.getValue("status")); //是否完结
            info.setChapterCount(Integer.parseInt(attributes.getValue("chapcount")));
            info.setDescription(attributes.getValue("description"));
            // CartoonItem always goes to slot 0 whatever the counter is, and a later CartoonItem
            // replaces an earlier one.
            infos[0] = info;
        }
    }
    
}
