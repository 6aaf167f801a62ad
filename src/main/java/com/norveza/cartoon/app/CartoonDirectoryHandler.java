/*
 * Parses a cartoon's chapter directory into an array of CartoonDirectoryInfo. The Items tag sizes
 * the array from itemcount and records the count, name and cover image shared by all entries. Each
 * later Item copies those shared values and adds its own chapter id, chapter name, package size
 * and file name.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonDirectoryInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonDirectoryHandler extends HandlerBase
{
    /** 目录信息 */
    private CartoonDirectoryInfo infos[];
    
    /** 计数 */
    private int i = 0;
    private String name;
    private String image;
    
    /** 漫画章节总数 */
    private int dirCount;
    
    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException
    {
        //如果是Items的话表示为解析xml的总文件，且获取了item的总数
        if(localName.equals("Items"))
        {
            // itemcount sets how many Item entries are kept, while count is copied into every
            // entry as its chapter number; either one missing or non-numeric throws.
            infos = new CartoonDirectoryInfo[Integer.parseInt(attributes.getValue("itemcount"))];
            dirCount = Integer.parseInt(attributes.getValue("count"));
            this.name= attributes.getValue("name");
            image = attributes.getValue("image");
        }
        //items是标签 ，下面是一个个的item
        else if(localName.equals("Item") && infos != null && i < infos.length)
        {
            CartoonDirectoryInfo info = new CartoonDirectoryInfo();
            info.setChapterNumber(dirCount);
            info.setCartoonname(this.name);
            info.setImageurl(this.image);
            info.setChapterid(attributes.getValue("chapterid"));
            info.setChaptername(attributes.getValue("chapterName"));
            info.setBagsize(attributes.getValue("size"));
            // String.valueOf turns a missing bagName into the text "null" rather than a null
            // reference.
            info.setFilename(String.valueOf(attributes.getValue("bagName")));
            infos[i] = info;
            i++;
        }
    }

    @Override
    public Object[] getParsedData()
    {
        return infos;
    }
}
