/*
 * A process-wide, append-only list of ArticleData, created lazily through double-checked locking
 * on a volatile field. All list access goes through methods synchronized on the single instance,
 * so appends and reads from different threads share one consistent list.
 */
package com.ralnevio.everydayessays.utils;

import com.ralnevio.everydayessays.data.ArticleData;

import java.util.ArrayList;
import java.util.List;

public final class ArticleDataMemoryCache {

    private static volatile ArticleDataMemoryCache S_INSTANCE;

    private ArticleDataMemoryCache(){

    }
    public static ArticleDataMemoryCache getInstance(){
        if(S_INSTANCE == null){
            synchronized (ArticleDataMemoryCache.class){
                if(S_INSTANCE == null){
                    S_INSTANCE = new ArticleDataMemoryCache();
                }
            }
        }
        return S_INSTANCE;
    }

    private List<ArticleData>  mArticleCache = new ArrayList<ArticleData>();


    public synchronized void appendFunnyData(List<ArticleData> datas){
        if(datas != null){
            mArticleCache.addAll(datas);
        }
    }

    public synchronized ArticleData getArticleData(int pos){
        // Out-of-range positions, including negatives and a position equal to size, give null
        // instead of throwing.
        return (pos >= 0 && pos < mArticleCache.size()) ? mArticleCache.get(pos) : null;
    }

    public synchronized int size(){
       return mArticleCache.size();
    }
}
