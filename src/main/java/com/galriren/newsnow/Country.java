/*
 * Holds one country's display name, ISO name and a map of RSS feeds, with bean-style accessors and
 * a public no-argument constructor for building it by reflection. toMap gives the same three
 * values under keys named after the fields.
 */
package com.galriren.newsnow;

import java.util.HashMap;
import java.util.Map;

public class Country {
    public String country_name;
    public String iso_name;
    public HashMap<String, String> rss_feed;
    /**
     * Leaves all fields null until setters or direct field writes fill them.
     */
    public Country(){}

    public Country(String name, String iso, HashMap<String, String> feeds) {
        country_name = name;
        iso_name = iso;
        rss_feed = feeds;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getIso_name() {
        return iso_name;
    }

    public void setIso_name(String iso_name) {
        this.iso_name = iso_name;
    }

    public  HashMap<String, String> getRss_feed() {
        return rss_feed;
    }

    public void setRss_feeds( HashMap<String, String> rss_feed) {
        this.rss_feed = rss_feed;
    }

    /**
     * The rss_feed entry is the same map object the instance holds, not a copy, so changes to one
     * show in the other.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("country_name", country_name);
        result.put("iso_name", iso_name);
        result.put("rss_feed", rss_feed);
        return result;
    }
}
