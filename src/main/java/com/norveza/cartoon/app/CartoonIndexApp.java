/*
 * Supplies the cartoon detail address from Urls.getCartoonIndexUrl and a new CartoonIndexHandler
 * to parse what it returns.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

public class CartoonIndexApp extends AppBase
{
    @Override
    public HandlerBase getHandler()
    {
        return new CartoonIndexHandler();
    }

    @Override
    public String getUrls(String[] args)
    {
        return Urls.getCartoonIndexUrl(args);
    }

}
