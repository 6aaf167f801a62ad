/*
 * Turns one chapter response into a single CartoonContentInfo for online reading. A Chapter start
 * tag copies the chapter and page attributes into fields and allocates a one-entry array. The
 * contentimage start tag stores its point attribute and marks that text is wanted; the text inside
 * it then builds the entry from the stored fields, and endElement clears the mark so text
 * elsewhere is ignored. startDocument resets the counter and array so one instance can parse
 * again, and getParsedData returns the array, which stays null if no Chapter tag appeared.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonContentInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 漫画章节内容下载解析
 *
 */
class CartoonContentLineHandler extends HandlerBase
{
    /** 用于将漫画内容做为在线阅读数据存放 */
    private CartoonContentInfo infos[];
    
    /** 记数 */
    private int i = 0;
    
    /** 元素名称 */
    private String element = "";
    
    /** 漫画ID */
    private String id;
    
    /** 漫画名称 */
    private String name;
    
    /** 漫画封面地址 */
    private String image;
    
    /** 章节ID */
    private String chapterId;
    
    /** 章节名称 */
    private String chapterName;

    /** 前一章ID */
    private String preId;
    
    /** 后一章ID */
    private String nextId;
    
    /** 章节页数   */
    private String count;
    
    /** 属性类型  */
    private String type ;
    
    /** 当前页索引  */
    private String imageIndex;
    
    /** 前页索引 */
    private String preImageIndex;
    
    /** 后页索引 */
    private String nextImageIndex;
    
    private String size;
    
    private String pointIndex;
    
    private String pointNum;
    
    private String points;
    
    /**
     * 得到解析的xml对象
     */
    @Override
    public Object[] getParsedData()
    {
        // Null until a Chapter tag has been seen; after that, a one-element array whose entry
        // stays null if no contentimage text arrived.
        return infos;
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        // Only text inside contentimage is used. With size fixed at 1, the first text chunk fills
        // the one entry and any later chunk of the same text is appended to its address. size is
        // set only by a Chapter start tag, so that tag has to come first.
        if ("contentimage".equals(element) && i < Integer.parseInt(size))
        {
            infos[i] = new CartoonContentInfo();
            infos[i].setCartoonid(id);
            infos[i].setCartoonname(name);
            infos[i].setChapterid(chapterId);
            infos[i].setChaptername(chapterName);
            infos[i].setImage(image);
            infos[i].setType(type);
            // A missing or empty count becomes 0; a non-numeric one throws NumberFormatException
            // out of the parse.
            if(count!=null && !"".equals(count))
            {
            	infos[i].setCount(Integer.parseInt(count));
            }
            else
            {
            	infos[i].setCount(0);
            }
            infos[i].setPreid(preId);
            infos[i].setNextid(nextId);
            // Neighbour page indexes without a value are stored as -1, e.g. a first page with no
            // priedImageIndex attribute gets preimageindex -1.
            if(preImageIndex != null && !"".equals(preImageIndex))
            {
            	infos[i].setPreimageindex(Integer.parseInt(preImageIndex));
            }
            else
            {
            	infos[i].setPreimageindex(-1);
            }
            if(!"".equals(nextImageIndex) && nextImageIndex!=null)
            {
            	infos[i].setNextimageindex(Integer.parseInt(nextImageIndex));
            }
            else
            {
            	infos[i].setNextimageindex(-1);
            }
            // An absent current page index defaults to 1, unlike the neighbours, which default to
            // -1.
            if(!"".equals(imageIndex) && imageIndex!=null)
            {
            	infos[i].setImageindex(Integer.parseInt(imageIndex));
            }
            else
            {
            	infos[i].setImageindex(1);
            }
            infos[i].setPointindex(pointIndex);
            infos[i].setPointnum(pointNum);
            infos[i].setContentimage(new String(ch, start, length));
            // points comes from the contentimage start tag, which precedes its text, so it is
            // already set here; index 0 is the only entry while size is 1.
            infos[0].setPoints(points);
            i = i + 1;
        }
        else if ("contentimage".equals(element))
        {
            // i - 1 is the entry filled by the first branch; this branch runs only once i has
            // reached size, so i is at least 1 here.
            infos[i - 1].setContentimage(infos[i - 1].getContentimage() + new String(ch, start, length));
        }
        super.characters(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException
    {
        // Resetting here lets the same handler parse another document without keeping the previous
        // chapter's entry.
        i = 0;
        infos = null;
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException
    {
        if("Chapter".equals(localName))
        {
            id = attributes.getValue("id"); //漫画ID
            this.name = attributes.getValue("cartoonname"); //漫画名称
            image = attributes.getValue("image"); //漫画图片
            chapterId = attributes.getValue("chapterid");
            chapterName = attributes.getValue("chaptername");
            preId = attributes.getValue("preid");
            nextId = attributes.getValue("nextid");
            count = attributes.getValue("count");
            // type is fixed at "1" for every entry built by this handler, whatever the response
            // holds; the local handler uses "2".
            type = "1";  //获取属性类型
            imageIndex = attributes.getValue("imageIndex");
            preImageIndex = attributes.getValue("priedImageIndex");
            nextImageIndex = attributes.getValue("nextImageIndex");
            // size is kept as a string and parsed again in characters; a second Chapter tag
            // allocates a fresh array, so an entry already built is discarded.
            size = "1";
            infos = new CartoonContentInfo[Integer.parseInt(size)];
            pointIndex = attributes.getValue("pointIndex");
            pointNum = attributes.getValue("pointNum");
        }
        else if("contentimage".equals(localName))
        {
        	// The point attribute is read when the tag starts, before any of its text, so
        	// characters can attach it.
        	points = attributes.getValue("point");
            element = localName;
        }
        super.startElement(uri, localName, name, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        // Clearing on every end tag, not only contentimage, stops text after the image element
        // from being taken as address text.
        element = "";
        super.endElement(uri, localName, name);
    }
   
    @Override
    public void endDocument() throws SAXException
    {
       
        super.endDocument();
    }
    
}
