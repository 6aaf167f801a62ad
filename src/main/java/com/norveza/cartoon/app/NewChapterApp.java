/*
 * Provides the new chapter address from Urls.getNewChapter and a new NewChapterHandler that reads
 * the reply.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.http.Urls;

public class NewChapterApp extends AppBase
{

    @Override
    public String getUrls(String[] args)
    {
        return  Urls.getNewChapter(args);
    }

    @Override
    public HandlerBase getHandler()
    {
        return new NewChapterHandler();
    }

}
