package com.norveza.cartoon.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's part: Android's SAXParserFactory processes namespaces unless told not to, so the
 * app's handlers get each element's localName; the JVM's does not. Surefire names this class as
 * the JVM's SAXParserFactory so that parsing under Robolectric behaves as on a device.
 */
public class AndroidSAXParserFactory extends SAXParserFactory {
	/**
	 * Every parser comes from the JDK's own factory; this class only passes settings across to it.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		// Starts namespace-aware, as Android's factory does, unless a caller turns it off.
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// Copied on every call, so settings made after construction still apply to the next
		// parser.
		jdk.setNamespaceAware(isNamespaceAware());
		jdk.setValidating(isValidating());
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Features go straight to the JDK factory and are not kept here, so getFeature reads them
		// back from it.
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
