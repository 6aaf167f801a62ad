/*
 * Gets the standby server list. getUrls ignores its params and returns one fixed list URL.
 * getHandler returns a new handler for each request, so the list it fills starts empty every time.
 * That handler adds one StandbyServerInfo per group element and fills it from the server elements
 * that follow. getParsedData turns the list into an array.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.StandbyServerInfo;
import com.norveza.cartoon.http.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StandbyServerApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new StandbyServerHandler();
	}

	@Override
	public String getUrls(String[] params) {
		return Urls.getStandbyServerList();
	}

	/**
	 * Each group element starts a new info, and later server elements write into that most recent
	 * info.
	 */
	static class StandbyServerHandler extends HandlerBase {

		private List<StandbyServerInfo> list = new ArrayList<StandbyServerInfo>();

		private StandbyServerInfo info;

		@Override
		public void startDocument() throws SAXException {
		}
		
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attrs) throws SAXException {
			if (localName.equals("group")) {
				info = new StandbyServerInfo();
				list.add(info);
			} else if (localName.equals("server")) {
				// Only ids "1" and "2" are used, giving server0 and server1; a server element with
				// any other id is ignored.
				if ("1".equals(attrs.getValue("id"))) {
					info.setServer0(attrs.getValue("domain"));
				} else if ("2".equals(attrs.getValue("id"))) {
					info.setServer1(attrs.getValue("domain"));
				}
			}
		}
		

		@Override
		public StandbyServerInfo[] getParsedData() {
			StandbyServerInfo[] infos = null;
			// An empty list gives null rather than a zero-length array, so callers must check for
			// null.
			if (list != null && list.size() != 0) {
				infos = new StandbyServerInfo[list.size()];
				list.toArray(infos);
			}
			return infos;
		}

	}
}
