/*
 * Pairs the chapter directory address that Urls.getCartoonDirectoryUrl builds from the caller's
 * arguments with a new CartoonDirectoryHandler to parse the response.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

public class CartoonDirectoryApp extends AppBase
{

    @Override
    public HandlerBase getHandler()
    {
        return new CartoonDirectoryHandler();
    }

    @Override
    public String getUrls(String[] args)
    {
        return Urls.getCartoonDirectoryUrl(args);
    }

}
