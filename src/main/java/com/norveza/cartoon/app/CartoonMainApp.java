/*
 * Couples the home page address from Urls.getCartoonMainUrl with a new CartoonMainHandler for
 * parsing.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

public class CartoonMainApp extends AppBase
{
    
    @Override
    public HandlerBase getHandler()
    {
        return new CartoonMainHandler();
    }

    @Override
    public String getUrls(String[] args)
    {
        return Urls.getCartoonMainUrl(args);
    }
}
