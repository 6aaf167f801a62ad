/*
 * Reads the three groups of search-start entries (Items1, Items2, Items3) from a SAX stream and
 * merges them into one array. Each group element's count attribute sizes that group's own array.
 * Each later items element is filled into the array of the group opened most recently. At end of
 * document the three arrays are joined in group order into a fixed array of 45 slots, and
 * getParsedData returns it; before endDocument runs it returns null.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.SearchInitInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SearchInitHandler extends HandlerBase {

	/**
	 * infos is the merged result built in endDocument; infos1 to infos3 each hold one group, sized
	 * from that group's count attribute.
	 */
	private SearchInitInfo[] infos, infos1, infos2, infos3;

	private String currentString;

	/*
	 * 三种查询类型各自已解析的条数
	 */
	private int count1 = 0, count2 = 0, count3 = 0;

	public Object[] getParsedData() {
		return infos;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Items1".equals(localName)) {
			currentString = "Items1";
			// A count attribute that is absent or not a number makes parseInt throw, which ends
			// the parse.
			infos1 = new SearchInitInfo[Integer.parseInt(attributes
					.getValue("count"))];
		} else if ("Items2".equals(localName)) {
			currentString = "Items2";
			infos2 = new SearchInitInfo[Integer.parseInt(attributes
					.getValue("count"))];
		} else if ("Items3".equals(localName)) {
			currentString = "Items3";
			infos3 = new SearchInitInfo[Integer.parseInt(attributes
					.getValue("count"))];
		} else if ("items".equals(localName)) {
			// endElement does nothing, so currentString is never cleared and an items element
			// always goes to the last group that started.
			if ("Items1".equals(currentString)) {
				// Items beyond the declared count are dropped; if fewer arrive, the trailing slots
				// stay null.
				if (count1 < infos1.length) {
					infos1[count1] = new SearchInitInfo();
					infos1[count1].setId(attributes.getValue("id"));
					infos1[count1].setName(attributes.getValue("name"));
					infos1[count1].setImage(attributes.getValue("image"));
					// The group name is stored on each entry, so callers can still tell the groups
					// apart after the merge.
					infos1[count1].setStype("Items1");
					count1++;
				}
			} else if ("Items2".equals(currentString)) {
				if (count2 < infos2.length) {
					infos2[count2] = new SearchInitInfo();
					infos2[count2].setId(attributes.getValue("id"));
					infos2[count2].setName(attributes.getValue("name"));
					infos2[count2].setImage(attributes.getValue("image"));
					infos2[count2].setStype("Items2");
					count2++;
				}
			} else if ("Items3".equals(currentString)) {
				if (count3 < infos3.length) {
					infos3[count3] = new SearchInitInfo();
					infos3[count3].setId(attributes.getValue("id"));
					infos3[count3].setName(attributes.getValue("name"));
					infos3[count3].setImage(attributes.getValue("image"));
					infos3[count3].setStype("Items3");
					count3++;
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
		// The merged array has 45 slots and nulls are skipped. With groups of 20, 20 and 10
		// entries, 20 + 20 + 5 are copied and the last 5 of group three are lost. With fewer than
		// 45 entries, the tail stays null.
		infos = new SearchInitInfo[45];
		int k = 0;
		for (int i = 0; i < infos1.length && k < infos.length; i++)
			if (infos1[i] != null)
				infos[k++] = infos1[i];
		for (int i = 0; i < infos2.length && k < infos.length; i++)
			if (infos2[i] != null)
				infos[k++] = infos2[i];
		for (int i = 0; i < infos3.length && k < infos.length; i++)
			if (infos3[i] != null)
				infos[k++] = infos3[i];
		super.endDocument();
	}

}
