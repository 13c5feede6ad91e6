package com.galriren.newsnow;

/**
 * One item of an RSS feed as rss2json returns it.
 */
public class RssFeedModel {
    public String title;
    public String link;
    public String pubDate;

    /**
     * Values are kept as given; pubDate is not parsed here.
     */
    public RssFeedModel(String title, String link, String pubDate) {
        this.title = title;
        this.link = link;
        this.pubDate = pubDate;
    }
}
