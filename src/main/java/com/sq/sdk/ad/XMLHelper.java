/*
 * Feeds XML from a URL or from a stream through a SAX DefaultHandler, with external entity
 * resolution switched off. doParse reads the whole body of a URL into memory with getBytes, parses
 * it, and retries up to three times. On a parse failure in the first attempt for an http URL, it
 * calls sendErrorLog, which posts the raw body on a background thread to the report address built
 * by getSendXMLErrorURL. doISParse does the same from an InputStream but sends no report.
 */
package com.sq.sdk.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHelper {
	public static AlertDialog.Builder chooseBuilder;
	
	public static void doParse(Context context,DefaultHandler handler, String u, String config_version) throws UnknownHostException{
 
		URL url = null;
		// Makes up to three attempts and returns after the first one that gets through without an
		// exception. Malformed URLs, parser setup failures, parse errors and I/O failures,
		// including unknown hosts, are caught and logged, and the loop tries again.
		for(int i=0;i<3;i++){
			byte[] results = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				disableExternalEntities(xr);
				xr.setContentHandler(handler);
				url = new URL(u);
				InputStream in = url.openConnection().getInputStream();
				try {
					results =getBytes(in);
				} finally {
					in.close();
				}
				// A null body, which getBytes returns for an empty response, is not parsed, and
				// the attempt still counts as done.
				if(results != null){
					xr.parse(new InputSource(new ByteArrayInputStream(results)));
				}
				return;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				// Only the first attempt reports, so a body that fails to parse three times is
				// sent once.
				if(i==0 && u.startsWith("http")){
					sendErrorLog(url,0, results, config_version);
					Log.e("xml parse error", "sendErrorLog");
				}
			} catch (IOException e) {
				Log.e("error", "conection fail:"+e);
			}
		}
	}
	
	public static void doISParse(DefaultHandler handler, InputStream is) throws UnknownHostException{
		byte[] results = null;
		boolean isIOError = false;
		IOException ioExcep = null;
		int b;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// Reads the stream into memory one byte at a time; on an I/O error, results stays
			// null.
			while ((b = is.read()) != -1) {
				bout.write(b);
			}
			results = bout.toByteArray();
			bout.close();
		} catch (IOException e1) {
			isIOError = true;
			ioExcep = e1;
		}
		
		// Runs at most once, because it clears the flag on its first pass and prints the stored
		// exception.
		while(isIOError){
			isIOError = false;
			ioExcep.printStackTrace();
		}
			// Parses the same bytes up to three times and returns after the first attempt without
			// an exception. If reading failed, results is null and the method returns without
			// parsing.
			for(int i=0;i<3;i++){
				try{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					disableExternalEntities(xr);
					xr.setContentHandler(handler);
					
					if(results != null){
						xr.parse(new InputSource(new ByteArrayInputStream(results)));
					}
					return;
				} catch (FactoryConfigurationError e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	// Keeps the parser from resolving external entities declared in the document
	private static void disableExternalEntities(XMLReader xr) {
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support these features
		}
	}
	
	public static void sendErrorLog(final URL u, int cid,final byte[] bytes, final String config_version) {
		new Thread(){
			
			@Override
			public void run() {
				// Rebuilt from host and file (path plus query), so the scheme becomes http and any
				// port in the source URL is dropped.
				String originalUrl = "http://"+u.getHost() + u.getFile();
				Log.e("xml parse error url", originalUrl);
        		try {
					// The empty second element adds nothing after the encoded URL in
					// getSendXMLErrorURL.
					String[] params = new String[] {originalUrl, ""};
					HttpPost httpPost = new HttpPost(getSendXMLErrorURL(params, config_version));
					List<NameValuePair> p = new ArrayList<NameValuePair>();
					// The body is decoded with the platform default charset and sent as the UTF-8
					// form-encoded field "xml". A null body makes the String constructor throw,
					// which the catch logs as a failure.
					p.add(new BasicNameValuePair("xml", new String(bytes)));
					httpPost.setEntity(new UrlEncodedFormEntity(
							p, HTTP.UTF_8));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						Log.e("errorreport", "sendErrorLog Success");
					}
				} catch (Exception e) {
					Log.e("errorreport", "sendErrorLog fail");
				} 
        	}
        }.start();
		
	}

	
	/**
	 * Reads the stream in 1024-byte blocks, copies each read into its own array, then joins the
	 * arrays. The capacity starts at 1024 and grows by each chunk's length: for example, reads of
	 * 1024, 1024 and 452 bytes give 3524. Returns null for a null stream, and also when the stream
	 * ends before any byte, since no chunk list is created then.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {

		int len;

		int size = 1024;

		byte[] buf;

		if (is == null){
			return null;
		}
		byte[] tmp = null;

		Collection<byte[]> chunks = null;

		buf = new byte[size];

		while ((len = is.read(buf)) != -1) {

			if (chunks == null) {

				chunks = new ArrayList<byte[]>();

			}

			tmp = new byte[len];

			System.arraycopy(buf, 0, tmp, 0, len);

			chunks.add(tmp);

			if (len > 0) {

				size += tmp.length;

			}

		}

		if (chunks != null) {

			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream(size);

				Iterator<byte[]> itr = chunks.iterator();

				while (itr.hasNext()) {

					byte[] chunk = itr.next();

					bos.write(chunk);

				}
				return bos.toByteArray();
				
			} finally {
				
				if (bos != null) {
					
					bos.close();
					
				}
				
			}
		}
		return null;
	}
	
	public static String getSendXMLErrorURL(String[] param, String config_version) {

		// param[0] is URL-encoded and param[1] is appended raw; config_version goes after an "&"
		// unchanged.
		String bugString = "http://bugreport.example/android/bug.php?bugurl="
				+ URLEncoder.encode(param[0]) + param[1];
		return bugString + "&" + config_version;
	}
	
}
