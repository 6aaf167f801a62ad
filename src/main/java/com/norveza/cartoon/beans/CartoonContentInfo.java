/*
 * Holds one page image of a chapter being read: the cartoon and chapter it belongs to, links to
 * the previous and next chapters, its place in the chapter, local copy, size, hotspot text and a
 * state number. The no-arg constructor gives the main string fields "" and sets count and all
 * image indexes to 1. clone builds a fresh instance through that constructor and copies the fields
 * across with setters.
 */
package com.norveza.cartoon.beans;

public class CartoonContentInfo implements Cloneable{
	
	private String cartoonid;//漫画ID
	
	private String cartoonname;// 漫画名
	
	private String image;//漫画缩略图地址
	
	private String chapterid;//当前图片所属chapter的ID号
	
	private String chaptername;// chapter 名
	
	private String preid;//上一chapter的ID号
	
	private String nextid;//下一chapter的ID号
	
	private int count;//当前章图片总数目
	
	private String type;//漫画章的类型
	
	private int imageindex;// 当前图片在本章中的索引
	
	private int preimageindex;//上一章最后一张图片的索引，默认为1
	
	private int nextimageindex;//下一章第一张图片的索引，默认为1
	
	private String contentimage;//漫画页面图片地址
	
	private String filepath;//本地文件路径
	
	private String imagesize;//图片尺寸，如：800*600
	
	/**
	 * Image data kept in memory. clone does not copy it, so a clone always has null bytes.
	 */
	private byte[] bytes;
	
	private String points;//图片热点说明
	
	private String pointindex;

	private String pointnum;

	/**
	 * Starts at 0 in the no-arg constructor; clone carries it over.
	 */
	private int STATE;

	/**
	 * Fields with no parameter here (cartoonname, chaptername, filepath, imagesize, bytes,
	 * pointindex, pointnum) stay null and STATE stays 0. This differs from the no-arg constructor,
	 * which gives pointindex and pointnum "".
	 */
	public CartoonContentInfo(String cartoonid, String image, String chapterid,
			String preid, String nextid, int zid, int count, String type,
			int imageindex, int preimageindex, int nextimageindex,
			String contentimage, String text, String points) {
		super();
		this.cartoonid = cartoonid;
		this.image = image;
		this.chapterid = chapterid;
		this.preid = preid;
		this.nextid = nextid;

		this.count = count;
		this.type = type;
		this.imageindex = imageindex;
		this.preimageindex = preimageindex;
		this.nextimageindex = nextimageindex;
		this.contentimage = contentimage;
		this.points = points;
	}
	/**
	 * cartoonname, chaptername, filepath, imagesize and bytes are left null here, so callers
	 * reading them must allow for null.
	 */
	public CartoonContentInfo() {
		super();
		this.cartoonid = "";
		this.image = "";
		this.chapterid = "";
		this.preid = "";
		this.nextid = "";
		this.count = 1;
		this.type = "";
		this.imageindex = 1;
		this.preimageindex = 1;
		this.nextimageindex = 1;
		this.contentimage = "";
		this.points = "";
		this.pointindex = "";
		this.pointnum = "";
		this.STATE = 0;
	}
	public String getCartoonid() {
		return cartoonid;
	}
	
	public String getCartoonname() {
		return cartoonname;
	}
	public void setCartoonname(String cartoonname) {
		this.cartoonname = cartoonname;
	}
	
	public void setCartoonid(String cartoonid) {
		this.cartoonid = cartoonid;
	}
	
	public String getChaptername() {
		return chaptername;
	}
	
	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getChapterid() {
		return chapterid;
	}
	
	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}
	
	public String getPreid() {
		return preid;
	}
	
	public void setPreid(String preid) {
		this.preid = preid;
	}
	
	public String getNextid() {
		return nextid;
	}
	
	public void setNextid(String nextid) {
		this.nextid = nextid;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public int getImageindex() {
		return imageindex;
	}
	
	public void setImageindex(int imageindex) {
		this.imageindex = imageindex;
	}
	
	public int getPreimageindex() {
		return preimageindex;
	}
	
	public void setPreimageindex(int preimageindex) {
		this.preimageindex = preimageindex;
	}
	
	public int getNextimageindex() {
		return nextimageindex;
	}
	
	public void setNextimageindex(int nextimageindex) {
		this.nextimageindex = nextimageindex;
	}
	
	public String getContentimage() {
		return contentimage;
	}
	
	public void setContentimage(String contentimage) {
		this.contentimage = contentimage;
	}
	
	public String getFilepath() {
		return filepath;
	}
	
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
	public String getImagesize() {
		return imagesize;
	}
	
	public void setImagesize(String imagesize) {
		this.imagesize = imagesize;
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
	
	public String getPoints() {
		return points;
	}
	
	public void setPoints(String points) {
		this.points = points;
	}
	
	public String getPointindex() {
		return pointindex;
	}
	
	public void setPointindex(String pointindex) {
		this.pointindex = pointindex;
	}
	
	public String getPointnum() {
		return pointnum;
	}
	
	public void setPointnum(String pointnum) {
		this.pointnum = pointnum;
	}
	
	public int getSTATE() {
		return STATE;
	}
	
	public void setSTATE(int state) {
		STATE = state;
	}
	
	/**
	 * Copies 19 of the 20 fields (all but bytes) into a new instance. Strings are shared with the
	 * original, which is harmless because String is immutable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		super.clone();
		CartoonContentInfo info = new CartoonContentInfo();
		info.setCartoonid(getCartoonid());
		info.setCartoonname(getCartoonname());
		info.setChapterid(getChapterid());
		info.setChaptername(getChaptername());
		info.setContentimage(getContentimage());
		info.setCount(getCount());
		info.setFilepath(getFilepath());
		info.setImage(getImage());
		info.setImageindex(getImageindex());
		info.setImagesize(getImagesize());
		info.setNextid(getNextid());
		info.setNextimageindex(getNextimageindex());
		info.setPointindex(getPointindex());
		info.setPointnum(getPointnum());
		info.setPoints(getPoints());
		info.setPreid(getPreid());
		info.setPreimageindex(getPreimageindex());
		info.setType(getType());
		info.setSTATE(getSTATE());
		return info;
	}
	
}
