// Stand-in for the rss2json web service (api.rss2json.com, a server that turns RSS feeds into
// JSON): the Volley replacement hands it the request URL in this process. It fetches the feed
// named by rss_url (file:, content: and loopback only, like the queue), reads its RSS 2.0 items
// and answers {"status":"ok","items":[{"title","link","pubDate"}]}, with pubDate as
// "yyyy-MM-dd HH:mm:ss" in UTC like the service; {"status":"error","message":...} when the feed
// can't be read.
package com.rss2json;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Rss2JsonStandIn {

    public static JSONObject handle(String url) throws Exception {
        String rssUrl = null;
        String orderBy = null;
        // The service's default number of items.
        int count = 10;
        String query = url.indexOf('?') >= 0 ? url.substring(url.indexOf('?') + 1) : "";
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (name.equals("rss_url")) {
                rssUrl = value;
            } else if (name.equals("order_by")) {
                orderBy = value;
            } else if (name.equals("count")) {
                count = Integer.parseInt(value);
            }
        }
        if (rssUrl == null || rssUrl.length() == 0) {
            return error("rss_url parameter is required.");
        }

        byte[] feed;
        try {
            feed = RequestQueue.fetch(null, rssUrl, Request.Method.GET, null, null);
        } catch (Exception e) {
            return error("Cannot download this RSS feed, make sure the Rss URL is correct.");
        }

        final List<String[]> items = new ArrayList<>();   // title, link, pubDate as given
        final List<Date> dates = new ArrayList<>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(feed), null);
            String[] item = null;
            int event = parser.next();
            if (event != XmlPullParser.START_TAG || !parser.getName().equals("rss")) {
                return error("Feed is not a valid RSS feed.");
            }
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("item")) {
                        item = new String[]{"", "", ""};
                    } else if (item != null && tag.equals("title")) {
                        item[0] = parser.nextText().trim();
                    } else if (item != null && tag.equals("link")) {
                        item[1] = parser.nextText().trim();
                    } else if (item != null && tag.equals("pubDate")) {
                        item[2] = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                    items.add(item);
                    dates.add(parseRfc822(item[2]));
                    item = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            return error("Feed is not a valid RSS feed.");
        }

        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        if ("pubDate".equals(orderBy)) {
            // Newest first; items without a readable date go last.
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    Date da = dates.get(a);
                    Date db = dates.get(b);
                    if (da == null || db == null) {
                        return da == null ? (db == null ? 0 : 1) : -1;
                    }
                    return db.compareTo(da);
                }
            });
        }

        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray array = new JSONArray();
        for (int i = 0; i < order.size() && i < count; i++) {
            String[] item = items.get(order.get(i));
            Date date = dates.get(order.get(i));
            JSONObject object = new JSONObject();
            object.put("title", item[0]);
            object.put("link", item[1]);
            object.put("pubDate", date != null ? out.format(date) : item[2]);
            array.put(object);
        }
        // The answer carries only status and the three item fields. The real service's answer also
        // has a feed object, and its items carry further fields such as guid, author, description
        // and content.
        JSONObject answer = new JSONObject();
        answer.put("status", "ok");
        answer.put("items", array);
        return answer;
    }

    // RSS dates are RFC 822, with or without the weekday; null when unreadable.
    private static Date parseRfc822(String text) {
        String[] patterns = {"EEE, dd MMM yyyy HH:mm:ss z", "dd MMM yyyy HH:mm:ss z"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
            } catch (Exception e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static JSONObject error(String message) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("status", "error");
        answer.put("message", message);
        return answer;
    }
}
