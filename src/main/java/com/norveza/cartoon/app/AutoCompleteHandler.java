/*
 * Reads the auto-complete reply with SAX and collects the name attribute of each item element into
 * an array.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.common.MyLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class AutoCompleteHandler extends HandlerBase {

	String[] strings;

	int i = 0;

	@Override
	public Object[] getParsedData() {
		return strings;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("Items".equals(localName)) {
			MyLog.out("count:  " + attributes.getValue("count"));
			// The Items count attribute sets the array size, and negative counts become zero;
			// extra item elements beyond that size are dropped.
			strings = new String[Math.max(0, Integer.parseInt(attributes.getValue("count")))];
		} else if ("item".equals(localName)) {
			if (strings != null && i < strings.length) {
				strings[i] = attributes.getValue("name");
				MyLog.out(strings[i]);
				i++;
			}
		}
	}
}
