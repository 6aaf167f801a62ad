/*
 * Fetches comic page content over the network and parses it with CartoonContentLineHandler through
 * the base class flow.
 */
package com.norveza.cartoon.app;

import android.content.Context;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

public class CartoonContentGeneralApp extends AppBase {

    @Override
    public HandlerBase getHandler() {

        return new CartoonContentLineHandler();
    }

    @Override
    public String getUrls(String[] params) {
        return Urls.getCartoonContentUrl(params);
    }

    @Override
    public Object[] getInfos(String[] params, Context context) {
        // Only delegates to the base implementation and adds no behavior of its own.
        return super.getInfos(params, context);
    }

}
