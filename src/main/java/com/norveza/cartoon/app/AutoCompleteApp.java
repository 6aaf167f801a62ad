/*
 * Supplies the auto-complete request for a search term and a handler to read the server's reply.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

/**
 * 搜索自动补齐Action
 */
public class AutoCompleteApp extends AppBase {
	@Override
	public String getUrls(String[] params) {
		// Only the first parameter is used, as the search term.
		return Urls.getAutoCompleteInfo(params[0]);
	}

	@Override
	public HandlerBase getHandler() {
		return new AutoCompleteHandler();
	}
}
