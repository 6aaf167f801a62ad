/*
 * Base SAX handler: each subclass fills data while parsing and returns it as an array from
 * getParsedData.
 */
package com.norveza.cartoon.base;

import org.xml.sax.helpers.DefaultHandler;

public abstract class HandlerBase extends DefaultHandler{

	public abstract Object[] getParsedData();
	
}
