/*
 * Joins the search start page address from Urls.getSearchInit with a new SearchInitHandler for
 * parsing.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

public class SearchInitApp extends AppBase
{
    @Override
    public String getUrls(String[] args)
    {
        return  Urls.getSearchInit(args);
    }

    @Override
    public HandlerBase getHandler()
    {
        return new SearchInitHandler();
    }
}
