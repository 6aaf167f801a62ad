/*
 * Supplies the category list URL and a CartoonCategoryHandler to parse the reply.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

/**
 * 某类漫画列表Action
 * 
 */
public class CartoonCategoryApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new CartoonCategoryHandler();
	}

	@Override
	public String getUrls(String[] params) {
		return Urls.getCartoonCategoryUrl(params);
	}

}
