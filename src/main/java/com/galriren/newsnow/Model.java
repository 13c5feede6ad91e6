/*
 * Holds one feed row: the text fields of a news item or report, its view counts and media lists,
 * or a native ad for an ad row. Nothing ties these fields to viewType, which the caller sets.
 * Every getter hands back the stored reference, so changing a returned list changes the row.
 */
package com.galriren.newsnow;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;

/**
 * One row of the feed list: built by StartActivity, shown by the adapter according to its view
 * type.
 */
public class Model {
    private int viewType;
    private String name;
    private String link;
    private String id;
    private String date;
    private String text;
    /**
     * Boxed Longs, so a row that never gets a count keeps null here, and unboxing it without a
     * check throws.
     */
    private Long views_feed;
    private Long views_click;
    private String hashtag;
    private ArrayList<String> images;
    private ArrayList<String> videos;
    private NativeAd ad;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getViews_feed() {
        return views_feed;
    }

    public void setViews_feed(Long views_feed) {
        this.views_feed = views_feed;
    }

    public Long getViews_click() {
        return views_click;
    }

    public void setViews_click(Long views_click) {
        this.views_click = views_click;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    // Takes the raw value of the report's IMAGES entry: a list of URLs, or null
    @SuppressWarnings("unchecked")
    public void setImages(Object images) {
        // Unchecked cast: a value that is not an ArrayList throws ClassCastException here and null
        // stays null. A list holding non-strings passes here and fails only when an element is
        // read as a String.
        this.images = (ArrayList<String>) images;
    }

    public ArrayList<String> getVideos() {
        return videos;
    }

    @SuppressWarnings("unchecked")
    public void setVideos(Object videos) {
        // Same cast rules as setImages.
        this.videos = (ArrayList<String>) videos;
    }

    public NativeAd getAd() {
        return ad;
    }

    public void setAd(NativeAd ad) {
        this.ad = ad;
    }

    /**
     * Ad rows are told apart by a set ad, whatever viewType holds.
     */
    public boolean hasAd() {
        return ad != null;
    }
}
