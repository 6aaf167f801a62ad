/*
 * Feeds XML into a caller's SAX handler, taken from a local file when the address does not start
 * with "http", otherwise from the network. Up to Config.PARSE_XML_RETRY_TIMES attempts are made,
 * and any success returns at once. HTTP addresses are rewritten to standby servers cached in
 * Config from the "config" preferences. Connection failures set Config.ISIOEXCEPTION and can open
 * the server chooser. doISParse instead buffers a given stream once and parses those bytes.
 */
package com.norveza.cartoon.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norveza.cartoon.http.Urls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 解析器
 * 根据传入的URL以及需要解析的filter,即DefaultHandler来解析并将filter解析中得到的数据返回
 *
 *
 */
public class XMLHelper {
	public static void doParse(Context context, DefaultHandler handler, String address) throws UnknownHostException
	{
		URL url=null;
		InputStream is ;
		// Each caught exception falls through to the next attempt. After the last one the method
		// returns without throwing, and the handler keeps whatever it had collected.
		for(int i=0;i<Config.PARSE_XML_RETRY_TIMES;i++){
			try{

				//如果地址不是以http开头，则认为该内容由本地文件中获取
				if(address!=null&&!address.startsWith("http"))
				{
					FileInputStream fileInputStream = null;
					try {
						fileInputStream = new FileInputStream(address);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(handler);
					reader.parse(new InputSource(fileInputStream));
					return;
				}
				//读取保存的备用服务器地址
				if(Config.STANDBY_SERVER==null){
					SharedPreferences sp =context.getSharedPreferences("config",Context.MODE_PRIVATE);

					Config.STANDBY_SERVER = sp.getString("standby_server",null);
					Config.STANDBY_SERVER1 = sp.getString("standby_server1", null);
				}
				if (Config.STANDBY_SERVER==null) {
					try {
					url = new URL(address);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
				}else {
					// An address holding API_HOST gets STANDBY_SERVER in its place; any other
					// address has API1_HOST swapped for STANDBY_SERVER1.
					if(address.contains(Urls.API_HOST)){
						address = address.replace(Urls.API_HOST, Config.STANDBY_SERVER);
					}else{
						address = address.replace(Urls.API1_HOST, Config.STANDBY_SERVER1);
					}
					try {
						url = new URL(address);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
				}
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser;
				parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(handler);
				// The whole response is buffered before parsing. An empty body yields null data,
				// so nothing is parsed and the call still returns as finished.
				is=Tip.getHttpURLConnectionFromURL(url).getInputStream();
				byte[] data = Tip.getBytes(is);
				if (data != null) {
					reader.parse(new InputSource(new ByteArrayInputStream(data)));
				}
				return;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e1) {
				e1.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				// A parse failure sets the flag false, so callers can tell it from a connection
				// failure, which sets it true.
				Config.ISIOEXCEPTION = false;
				if(i == 0 && address.startsWith("http")){
					Log.e("xml parse error", "sendErrorLog");
				}
			} catch (IOException e) {
				Config.ISIOEXCEPTION = true;
				Log.e("error", "conection fail:"+e);
				// The chooser opens only on the third attempt (i == 2) and only for addresses on
				// either API host or on Config.IP; with fewer than three retries it never opens.
				if(context!=null&&i==2
						&&address!=null
						&& (address.startsWith("http://" + Urls.API_HOST)
							|| address.startsWith("http://" + Urls.API1_HOST)
							|| (Config.IP!=null && !"".equals(Config.IP) && address.startsWith("http://"+Config.IP)
							)
						)
				  ){
					Tip.chooseStandbyServer(context, false);
				}else{
					Log.e("error", "conection fail:something is null");
				}
				if(context==null){
					Log.e("error", "conection fail:context is null");
				}
				if(address==null){
					Log.e("error", "conection fail:url is null");
				}else{
					Log.e("url", ""+address);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	}

	public static void doISParse(DefaultHandler handler, InputStream is) throws UnknownHostException
	{
		// The stream is read byte by byte into memory once, so every retry reparses the same
		// bytes; a read error leaves data null, and the first attempt then returns without
		// parsing.
		byte[] data=null;
		try{
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			data = bytestream.toByteArray();
			bytestream.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		for(int i=0;i<Config.PARSE_XML_RETRY_TIMES;i++){
			try{

				// Each attempt builds a fresh parser, and the same handler receives events again
				// on every retry.
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser;
				parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(handler);
				if (data != null) {
					reader.parse(new InputSource(new ByteArrayInputStream(data)));
				}
				return;
			} catch (FactoryConfigurationError e1) {
				e1.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	}
}
