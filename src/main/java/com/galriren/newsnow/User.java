package com.galriren.newsnow;

/**
 * User record stored under users/uid, with public fields and a no-argument constructor so the
 * database can map it field by field.
 */
public class User {
    public String uid;
    public String email;
    public String name;
    public String profile_picture;
    public String notification_settings;
    /**
     * Primitive int, so a missing value reads as 0.
     */
    public int news_so_far;
    public String token;
    public String section;

    /**
     * The database needs this to create instances before it fills the public fields.
     */
    public User() {
    }

    public User(String uid, String email, String name, String profile_picture, String notification_settings, int news_so_far, String token, String section) {
        this.uid = uid;
        this.email = email;
        this.name = name;
        this.profile_picture = profile_picture;
        this.notification_settings = notification_settings;
        this.news_so_far = news_so_far;
        this.token = token;
        this.section = section;
    }
}
