/*
 * Builds the page list of a chapter stored on the device from its index XML. The Items tag
 * supplies the chapter-wide attributes and a count that sizes the array. Each following item tag
 * becomes one CartoonContentInfo with type "2", its own page number, source and size, and
 * neighbour page numbers derived from that number and the count. Items past the count, or before
 * any Items tag, are skipped, and getParsedData returns the array with null slots for pages that
 * never appeared.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonContentInfo;
import com.norveza.cartoon.common.Config;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonContentLocalHandler extends HandlerBase
{
    /** 用于将漫画内容做为在线阅读数据存放 */
    private CartoonContentInfo infos[];
    
    /** 记数 */
    private int i = 0;
    
    /** 漫画ID */
    private String cartoonid;
    
    private String cartoonname;
    
    /** 章节ID */
    private String chapterid;
    
    /** 章节名称 */
    private String chaptername;

    /** 前一章ID */
    private String preid;
    
    /** 后一章ID */
    private String nextid;
    
    /** 章节页数 */
    private int count;
    
    private String pointIndex;
    
    private String pointNum;
    
    private String imageUrl;
    
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        // Element text is not used; every value comes from attributes.
        super.characters(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException
    {
        if("Items".equals(localName))
        {
            cartoonid = attributes.getValue("cartoonid"); //漫画ID
            cartoonname = attributes.getValue("cartoonname"); //漫画名称
            chapterid = attributes.getValue("chapterid");
            chaptername = attributes.getValue("chaptername");
            preid = attributes.getValue("prechapterid");
            // Attribute names prechapterid and nextchaptreid are read exactly as spelled in the
            // XML.
            nextid = attributes.getValue("nextchaptreid");
            // A missing or non-numeric count throws NumberFormatException, and a negative one
            // makes the array allocation fail.
            count = Integer.parseInt(attributes.getValue("count"));
            infos = new CartoonContentInfo[count];
            pointNum = attributes.getValue("pointNum");
            pointIndex = attributes.getValue("pointIndex");
            imageUrl=attributes.getValue("imageurl");
        }
        else if("item".equals(localName) && infos != null && i < infos.length)
        {
            infos[i] = new CartoonContentInfo();
            infos[i].setCartoonid(cartoonid);
            infos[i].setCartoonname(cartoonname);
            infos[i].setChapterid(chapterid);
            infos[i].setChaptername(chaptername);
            infos[i].setPoints(attributes.getValue("point"));
            infos[i].setPointindex(pointIndex);
            infos[i].setPointnum(pointNum);
            infos[i].setImage(imageUrl);
            infos[i].setType("2");
            // Only an empty string is mapped to "-1"; a missing attribute leaves the id null.
            if("".equals(preid))
            {
            	infos[i].setPreid("-1");
            }
            else
            {
            	infos[i].setPreid(preid);
            }
            if("".equals(nextid))
            {
            	infos[i].setNextid("-1");
            }
            else
            {
            	infos[i].setNextid(nextid);
            }
            // Neighbour page numbers come from id: with count 10, page 1 gets previous -1 and next
            // 2, while page 10 gets previous 9 and next -1.
            infos[i].setImageindex(Integer.parseInt(attributes.getValue("id")));
            infos[i].setNextimageindex(infos[i].getImageindex()+1);
            if(infos[i].getNextimageindex()>count)
            {
            	infos[i].setNextimageindex(-1);
            }
            infos[i].setPreimageindex(infos[i].getImageindex()-1);
            if(infos[i].getPreimageindex()==0)
            {
            	infos[i].setPreimageindex(-1);
            }
            infos[i].setContentimage(attributes.getValue("src"));
            infos[i].setCount(count);
            infos[i].setImagesize(attributes.getValue("size"));
            // The path joins Config.BOOKBAG_PATH, cartoon id, chapter id and type, e.g.
            // BOOKBAG_PATH/12_34_2 for cartoon 12, chapter 34.
            infos[i].setFilepath(Config.BOOKBAG_PATH + "/" + infos[i].getCartoonid() + "_"
            		+ infos[i].getChapterid() + "_" + infos[i].getType());
            i ++;
        }
        super.startElement(uri, localName, name, attributes);
    }
    
    /**
     * Returns null when no Items tag was seen.
     */
    @Override
    public CartoonContentInfo[] getParsedData()
    {
        return infos;
    }
}
