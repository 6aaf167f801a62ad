/*
 * Parses a ranking list into CartoonRankInfo entries stored from index 1, leaving index 0 null.
 * startDocument gives a default 21-slot array, which the Items tag replaces with itemcount + 1
 * slots; the Items count is copied into every entry as the list total.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonRankInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonRankHandler extends HandlerBase
{
    /** 排行榜数据 */
    private CartoonRankInfo infos[];
    
    /** 列表总条数 */
    private int listCount;
    
    /** 下标0留空，条目从1开始存放 */
    private int i = 1;
    
    @Override
    public Object[] getParsedData()
    {
        return infos;
    }

    @Override
    public void startDocument() throws SAXException
    {
        infos = new CartoonRankInfo[21];
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        if(localName.equals("Items"))
        {
            // With itemcount 20 the array has 21 slots, 0 to 20, so since i starts at 1 the nth
            // item lands at index n.
            infos = new CartoonRankInfo[Integer.parseInt(attributes.getValue("itemcount")) + 1];
            listCount = Integer.parseInt(attributes.getValue("count"));
            infos[0] = null; //同样是为了保持数据的方便查询和存放
        }
        else if(localName.equals("Item") && infos != null && i < infos.length)
        {
            CartoonRankInfo info = new CartoonRankInfo();
            info.setListCount(listCount); //排行榜总数
            info.setId(attributes.getValue("id")); //漫画ID
            info.setImage(attributes.getValue("image")); //漫画图片
            info.setName(attributes.getValue("name")); //漫画名称
            info.setPopularity(Float.parseFloat(attributes.getValue("popularity"))); //漫画热度
            info.setNewchap(attributes.getValue("newchap")); //漫画最新章节
            infos[i] = info;
            i = i + 1; //因为item存放从第二个开始存放，所以两边保持一致则需要最初的时候从1开始
        }
    }
}
