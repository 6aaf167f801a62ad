/*
 * Supplies the comment list URL and a CartoonCommentHandler to parse the reply.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

public class CartoonCommentApp extends AppBase {

    @Override
    public HandlerBase getHandler() {

        return new CartoonCommentHandler();
    }

    @Override
    public String getUrls(String[] params) {

        return Urls.getCartoonCommentUrl(params);
    }

}
