/*
 * Holds one report's fields as public members so it can be built empty and filled, or built all at
 * once, and toMap flattens it into a string-keyed map. Each key matches its field's name, and null
 * fields become null entries.
 */
package com.galriren.newsnow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Report {
    public String id;
    public String text;
    public ArrayList<String> images;
    public String token;
    public String hashtag;
    public Double lat;
    public Double longt;
    public String status;
    public Long time;
    public String author;
    public Long support ;
    public Long unsupport;
    public ArrayList<String> videos;
    public String profile_picture;
    public String author_id;
    public Long views_detail;
    public Long views_feed;
        /**
         * Leaves every field null, so the object can be created first and filled field by field.
         */
        public  Report() {
        }

    /**
     * The argument order differs from the field order: videos comes fourth, and token comes before
     * lat and longt, so callers must follow the parameter list.
     */
    public Report(String id, String text,ArrayList<String> images,ArrayList<String> videos ,String token ,Double lat,Double longt,String hashtag,Long time,String author , Long support,Long unsupport,String profile_picture,String status,String author_id,Long views_detail,Long views_feed){
        this.id=id;
        this.text=text;
        this.images =images;
        this.videos = videos;
        this.lat = lat;
        this.longt = longt;
        this.token = token;
        this.hashtag = hashtag;
        this.time = time;
        this.author = author;
        this.support = support;
        this.unsupport = unsupport;
        this.profile_picture = profile_picture;
        this.status = status;
        this.author_id = author_id;
        this.views_detail = views_detail;
        this.views_feed = views_feed;
    }
    /**
     * The lists are put in as references, not copies, and HashMap keeps null values, so all 17
     * keys are present every time.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("text", text);
        result.put("images",images);
        result.put("videos", videos);
        result.put("lat", lat);
        result.put("longt", longt);
        result.put("token", token);
        result.put("hashtag", hashtag);
        result.put("time", time);
        result.put("author", author);
        result.put("support", support);
        result.put("unsupport", unsupport);
        result.put("profile_picture", profile_picture);
        result.put("status", status);
        result.put("author_id",author_id);
        result.put("views_detail",views_detail);
        result.put("views_feed",views_feed);
        return result;
    }
}
