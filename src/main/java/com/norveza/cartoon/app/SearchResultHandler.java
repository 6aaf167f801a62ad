/*
 * Collects search results from a SAX stream. The Items element's itemcount attribute sizes the
 * array, and each later Item element fills the next slot with id, name, image, popularity and
 * newchap. getParsedData returns null if no Items element was seen, and trailing nulls if fewer
 * Item elements arrived than declared.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonListInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SearchResultHandler extends HandlerBase {

	private CartoonListInfo infos[];

	/**
	 * Index of the next slot to fill; it rises once per stored Item.
	 */
	private int i = 0;

	public SearchResultHandler() {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("Items")) {
			infos = new CartoonListInfo[Integer.parseInt(attributes
					.getValue("itemcount"))];
		} else if (localName.equals("Item")) {
			// Item elements before any Items element, or after the array is full, are ignored.
			if (infos == null || i >= infos.length) {
				return;
			}
			infos[i] = new CartoonListInfo();
			infos[i].setCartoonId(attributes.getValue("id"));
			infos[i].setCartoonName(attributes.getValue("name"));
			infos[i].setImageUrl(attributes.getValue("image"));
			infos[i].setPopularity(attributes.getValue("popularity"));
			infos[i].setUptodate(attributes.getValue("newchap"));
			i++;
		}
	}

	@Override
	public Object[] getParsedData() {
		return infos;
	}

}
