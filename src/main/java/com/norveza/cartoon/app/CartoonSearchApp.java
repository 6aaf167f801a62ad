/*
 * Gives the search result address from Urls.getSearchResult and a new SearchResultHandler to parse
 * the response.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

public class CartoonSearchApp extends AppBase
{

    @Override
    public String getUrls(String[] args)
    {
        return  Urls.getSearchResult(args);
    }

    @Override
    public HandlerBase getHandler()
    {
        return new SearchResultHandler();
    }

}
