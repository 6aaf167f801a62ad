/*
 * Reads a packed cartoon file laid out as a 4-digit version, a 100-byte block for version 1 only,
 * a 10-digit config length, a zip block of that length, then the images back to back. doEncoding
 * must run first: it sets the file, version and config length and returns format.xml from the zip
 * block. setInfos then supplies per-image sizes, and getImage uses them to reach one image by
 * reopening the file and skipping past the earlier ones.
 */
package com.norveza.cartoon.common;

import com.norveza.cartoon.beans.CartoonContentInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipEncoding {
	private File bag;
	private  ZipInputStream zis;
	private  FileInputStream fis;
	private int BUFFER = 10240;
	private byte[] bytes;
	private int version;
	private int configLength;
	private CartoonContentInfo[] infos;
	
	
	/**
	 * 解析 format头信息 
	 * @param pathString 文件路径
	 * @return
	 */
	public  InputStream doEncoding(String pathString){
		
		InputStream istr = null;
		bag = new File(pathString);
		 
		try {
			
			fis = new FileInputStream(bag);
			// The version is the first 4 bytes read as text, e.g. "0001" gives 1; non-digits raise
			// NumberFormatException and null is returned.
			bytes = readByte( fis, 4);
			version = Integer.parseInt(new String(bytes, "UTF-8"));
			
			if (version == 1) {
				int targetLength = 100;
				while (targetLength > 0) {
					// skip may move less than asked, so it loops until all 100 bytes are passed.
					targetLength -= fis.skip(targetLength);
				}
			}
			
			bytes = readByte( fis, 10);
			configLength = Integer.parseInt(new String(bytes, "UTF-8"));
			// The length must be positive and no larger than the file, which keeps the readByte
			// allocation bounded by the file size.
			if (configLength <= 0 || configLength > bag.length()) {
				throw new IOException("invalid config length: " + configLength);
			}
			bytes = readByte( fis, configLength);
			zis = new ZipInputStream(new ByteArrayInputStream(bytes));

			// Entries are skipped until format.xml; a block without it makes this return null.
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null && !entry.getName().equals("format.xml")) {
			}
			if (entry == null) {
				throw new IOException("no format.xml");
			}
			ByteArrayOutputStream baos_entry = new ByteArrayOutputStream();

			byte[] buffer = new byte[BUFFER];

			// format.xml is copied out in BUFFER-sized reads until the entry ends.
			while (true) {
				int count = zis.read(buffer);
				if (count == -1) {
					break;
				} 
					baos_entry.write(buffer, 0, count);
			}

			istr = new ByteArrayInputStream(baos_entry.toByteArray());

			if (zis != null) {
				zis.close();
			}
			if (baos_entry != null) {
				baos_entry.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			 istr =null;
		} 
			
		
		
		
		return istr;
		
	}
	
	public void setInfos(CartoonContentInfo[] infos) {
		this.infos = infos;
	}
	
	/**
	 * 根据 序列结点 查找图片资源
	 * @param index 图片在目录资源中要的序列号
	 * @return
	 */
	public byte[] getImage(int index){
		// Reset so that a failed read returns null instead of the previous image.
		bytes = null;
		try {
			fis = new FileInputStream(bag);
			// 114 = 4 version + 100 block + 10 length bytes, so images start right after the
			// config; other versions have no block, so there 14.
			int skipLength =(version == 1 ? 114 : 14)+configLength;
	
			// Example: version 1, configLength 500, sizes "2000" and "3000"; index 2 gives 114 +
			// 500 + 2000 + 3000 = 5614 bytes to skip.
			for(int i = 0;i<index;i++){
				skipLength +=Integer.parseInt(infos[i].getImagesize());
			}
			
			
			int reallength;
			while (skipLength > 0) {
				reallength = (int)fis.skip(skipLength);
				skipLength -= reallength;
			}
			int imageLength = Integer.parseInt(infos[index].getImagesize());
	
			// Only sizes from 1 up to the file length are read.
			if (imageLength > 0 && imageLength <= bag.length()) {
				bytes = new byte[imageLength];
				try {
					bytes = readByte( fis, imageLength);
				} catch (Exception e) {
					MyLog.out("read Image err");
					e.printStackTrace();
				}
			} 
			fis.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		// When the size is missing or out of range, or the file can't be opened, null is returned.
		return bytes;
		
	}
	/**
	 * 关闭读取文件流
	 */
	public void closeFile() {
		try {
			if (fis!= null)
				fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Unlike closeFile, this also drops the image bytes and the infos, so setInfos is needed again
	 * before getImage.
	 */
	public void close(){
		bytes = null;
		if(fis!=null){
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		infos = null;
	}
	
	/**
	 * is读取指定长度
	 * @param is 读取is字节流
	 * @param length 要读取的长度
	 * @return
	 * @throws IOException
	 */
	public byte[] readByte( InputStream is ,int length) throws IOException{
		// Returns null for a non-positive length or a null stream. Otherwise it reads until length
		// bytes are filled; if the stream ends early, only the bytes read are returned, e.g.
		// asking 10 with 6 left gives a 6-byte array.
		if( length <= 0){
			return null;
		}
		byte[] bs = new byte[length];
		byte[] temp;
		int offset = 0;
		int realLength = 0;
		
		if(is!=null){
			while (length > 0) {
				realLength = is.read(bs, offset, length);
				if(realLength == -1){
					temp = new byte[bs.length - length];
					System.arraycopy(bs, 0, temp, 0, temp.length);
					return temp;
				}
				
				offset += realLength;
				length -= realLength;
			}
		}else{
			return null;
		}
		return bs;	
    }

}
