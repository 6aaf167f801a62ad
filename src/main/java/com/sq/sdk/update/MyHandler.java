/*
 * SAX handler that turns an update description into one AppUpdateInfo. Both "norveza" and "update"
 * elements set the version, the download address and the intro text, reading the address from
 * "update_url" or "url" respectively. A later matching element overwrites an earlier one. Literal
 * "br@@" markers in the intro become newlines.
 */
package com.sq.sdk.update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MyHandler extends DefaultHandler
{
	private AppUpdateInfo info;

	public MyHandler()
	{

	}

	/**
	 * A fresh object per parse means getParsedData returns null only if parsing never started, and
	 * an empty AppUpdateInfo if no matching element appeared.
	 */
	public void startDocument() throws SAXException
	{
		this.info = new AppUpdateInfo();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException
	{
		if(localName.equals("norveza")){
			this.info.setVersion(attrs.getValue("version"));
			this.info.setUpdate_url(attrs.getValue("update_url"));
			// The intro attribute is required here: getValue returns null when it is absent, and
			// replaceAll would then throw out of the parse.
			String intro = attrs.getValue("intro");
			intro = intro.replaceAll("br@@", "\n");
			info.setIntro(intro);
		} else if (localName.equals("update")){
			this.info.setVersion(attrs.getValue("version"));
			this.info.setUpdate_url(attrs.getValue("url"));
			String intro = attrs.getValue("intro");
			intro = intro.replaceAll("br@@", "\n");
			info.setIntro(intro);
		}
	}

	public AppUpdateInfo getParsedData()
	{
		return this.info;
	}
}
