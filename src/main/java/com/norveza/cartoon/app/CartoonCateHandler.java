/*
 * Parses a category listing into an array of CartoonCategoryInfo that starts at index 1. Slot 0 is
 * left null, and each item is stamped with the list's total count.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonCategoryInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CartoonCateHandler extends HandlerBase {

    // 漫画信息变量
    private CartoonCategoryInfo[] infos;

    /**
     * Starts at 1 because slot 0 is reserved as an empty placeholder.
     */
    private int i = 1;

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
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {

        if (localName.equals("Items")) {
            // The array is one longer than itemcount, so itemcount 19 gives 20 slots, with items
            // in 1 to 19. A negative value gives a single null slot.
            infos = new CartoonCategoryInfo[Math.max(0, Integer.parseInt(attributes.getValue("itemcount"))) + 1];
            listCount = Integer.parseInt(attributes.getValue("count"));
            infos[0] = null;
        } else if (localName.equals("Item")) {
            CartoonCategoryInfo info = new CartoonCategoryInfo();
            info.setListCount(listCount);
            info.setId(attributes.getValue("id"));
            info.setImage(attributes.getValue("image"));
            info.setName(attributes.getValue("name"));
            info.setPopularity(Float.parseFloat(attributes.getValue("popularity")));
            info.setNewchap(attributes.getValue("newchap"));
            if (infos != null && i < infos.length) {
                infos[i] = info;
                i++;
            }
        }
    }

}
