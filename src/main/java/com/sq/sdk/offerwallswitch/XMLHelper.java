/*
 * Downloads an XML document from a URL and feeds it to a SAX handler, retrying the download and
 * parse up to three times. If the first attempt fails to parse an http URL, it posts the raw
 * response to a bug-report endpoint on a background thread. getBytes reads a stream fully into one
 * array and returns null for empty input. doISParse applies the same parse-and-retry scheme to an
 * already open stream, reading it once up front.
 */
package com.sq.sdk.offerwallswitch;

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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHelper
{
	public static AlertDialog.Builder chooseBuilder;

	/**
	 * Only exceptions retry the loop; a successful parse, or an empty response (null bytes, so no
	 * parse), ends it. Because the same handler is reused, its startDocument must reset any state
	 * from a failed attempt.
	 */
	public static void doParse(Context context, DefaultHandler handler, String u, String config_version)
	throws UnknownHostException
	{
		URL url = null;
		// Each try builds a fresh parser and opens a new connection, so a failed attempt does not
		// leave parser state behind.
		for (int i = 0; i < 3; i++)
		{
			byte[] bytes = null;
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(handler);

				// A MalformedURLException here repeats identically on all three tries, since u
				// never changes.
				url = new URL(u);
				bytes = getBytes(url.openConnection().getInputStream());

				if (bytes != null)
				{
					xr.parse(new InputSource(new ByteArrayInputStream(bytes)));
				}
				// Reached whether or not bytes were parsed; a null body is not retried.
				break;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (FactoryConfigurationError e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				// Only the first parse failure of an http(s) URL is reported, so one bad document
				// sends at most one report. bytes is non-null here because parsing only runs on a
				// non-null body.
				if ((i == 0) && (u.startsWith("http"))) {
					sendErrorLog(url, 0 , bytes, config_version);
					Log.e("xml parse error", "sendErrorLog");
				}
			}
			catch (IOException e)
			{
				Log.e("error", "conection fail:" + e);
			}
		}
	}

	/**
	 * Unlike doParse, the stream is read only once before the loop, so all three attempts parse
	 * the same bytes.
	 */
	public static void doISParse(DefaultHandler handler, InputStream is) throws UnknownHostException
	{
		byte[] bytes = null;
		try
		{
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// Reads one byte per call; an IOException part-way leaves bytes null and the loop
			// below returns without parsing.
			while ((ch = is.read()) != -1)
			{
				bytestream.write(ch);
			}
			bytes = bytestream.toByteArray();
			bytestream.close();
		}
		catch (IOException sockexc)
		{
			sockexc.printStackTrace();
		}

		// Retrying parses identical input, so a malformed document fails all three times.
		for (int i = 0; i < 3; i++)
		{
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				xr.setContentHandler(handler);
				if (bytes != null)
				{
					xr.parse(new InputSource(new ByteArrayInputStream(bytes)));
				}
				// Also returns when bytes is null, without calling the handler.
				return;
			}
			catch (FactoryConfigurationError e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The network call runs on its own thread, so the caller is not blocked; failures are only
	 * logged. bytes must be non-null, since new String(bytes) would throw otherwise.
	 */
	public static void sendErrorLog(final URL u, int flag, final byte[] bytes, final String config_version)
	{
		new Thread()
		{
			public void run()
			{
				// Rebuilds the address with an http scheme and without port; getFile keeps the
				// path and query string.
				String param = "http://" + u.getHost() + u.getFile();
				Log.e("xml parse error url", param);

				try
				{
					// 手动拼接
					String[] params = { param, "" };
					HttpPost httpPost = new HttpPost(getSendXMLErrorURL(params, config_version));

					List<NameValuePair> p = new ArrayList<NameValuePair>();
					// The body is decoded with the platform default charset, then form-encoded as
					// UTF-8 under the field name "xml".
					p.add(new BasicNameValuePair("xml", new String(bytes)));
					httpPost.setEntity(new UrlEncodedFormEntity(p, "UTF-8"));

					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);

					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{
						Log.e("sdk-report", "sendErrorLog Success");
					}
				}
				catch (Exception e1)
				{
					Log.e("sdk-report", "sendErrorLog fail");
				}
			}
		}.start();
	}

	/**
	 * Copies each read into an exactly sized chunk, then joins them in a buffer presized to the
	 * total, e.g. reads of 1024 and 300 bytes give a 1324-byte array. It returns null for a null
	 * stream or one with no data, and does not close the stream.
	 */
	public static byte[] getBytes(InputStream is) throws IOException
	{
		byte[] results = null;
		if (is != null)
		{
			ByteArrayOutputStream bos = null;
			results = null;
			Collection<byte[]> chunks = new ArrayList<byte[]>();
			byte[] buffer = new byte[1024];
			int size = 0;
			int read;
			while ((read = is.read(buffer)) != -1)
			{
				// read(buffer) may return 0 without being at end of stream; such reads add
				// nothing.
				if (read > 0)
				{
					byte[] chunk = new byte[read];
					System.arraycopy(buffer, 0, chunk, 0, read);
					chunks.add(chunk);
					size += chunk.length;
				}
			}

			if (size > 0)
			{
				try
				{
					bos = new ByteArrayOutputStream(size);
					Iterator<byte[]> itr = chunks.iterator();
					while (itr.hasNext())
					{
						byte[] chunk = itr.next();
						bos.write(chunk);
					}
					results = bos.toByteArray();
				}
				finally
				{
					if (bos != null)
					{
						bos.close();
					}
				}
			}
		}
		return results;
	}

	
	/**
	 * @param param 0: xml前面部分，1：xml后面部分
	 */
	public static String getSendXMLErrorURL(String[] param, String config_version )
	{
		String url = "http://bugreport.example/android/bug.php?bugurl=";
		url = url + URLEncoder.encode(param[0]);
		url = url + param[1];
		url = url + "&" + config_version;
		return url;
	}
	
}
