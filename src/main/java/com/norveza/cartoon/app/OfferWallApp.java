/*
 * Fetches the offer wall list: getUrls ignores its parameters and returns the fixed address from
 * Urls.getOfferWallUrl, and the nested handler turns each item tag into an OfferWallInfo. The
 * handler grows a list while parsing and copies it into an array only when getParsedData is
 * called.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.OfferWallInfo;
import com.norveza.cartoon.http.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 广告解析类
 */
public class OfferWallApp extends AppBase
{

    @Override
    public HandlerBase getHandler()
    {
        return new OfferWallHandler();
    }

    /**
     * 广告url地址
     */
    @Override
    public String getUrls(String[] params)
    {
        return Urls.getOfferWallUrl();
    }

    /**
     * 广告item解析类
     */
    static class OfferWallHandler extends HandlerBase
    {

        /**
         * info holds only the most recent item; each one is added to list as soon as it is built.
         */
        private OfferWallInfo info;
        private List<OfferWallInfo> list;

        @Override
        public void startDocument() throws SAXException
        {
            // A new list per document keeps items from an earlier parse out of the result.
            list = new ArrayList<OfferWallInfo>();
        }

        @Override
        public void startElement(String namespaceURI, String localName,
                String qName, Attributes attrs) throws SAXException
        {
            if (localName.equals("item"))
            {
                info = new OfferWallInfo();
                info.setTitle(attrs.getValue("name"));
                info.setIntro(attrs.getValue("intro"));
                info.setImg(attrs.getValue("img"));
                info.setUrl(attrs.getValue("url"));
                info.setSize(attrs.getValue("size"));
                info.setPackageName(attrs.getValue("packagename"));
                info.setVersionCode(attrs.getValue("versioncode"));
                list.add(info);
            }
        }

        @Override
        public OfferWallInfo[] getParsedData()
        {
            OfferWallInfo[] infos = null;
            // Before any document starts the list is null and so is the result; after a parse with
            // no items the array is empty.
            if (list != null)
            {
                infos = new OfferWallInfo[list.size()];
                infos = list.toArray(infos);
            }
            return infos;
        }
    }

}
