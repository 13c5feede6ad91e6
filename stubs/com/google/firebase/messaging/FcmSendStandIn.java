// Stand-in for the FCM send endpoint (fcm.googleapis.com/fcm/send, a server that commands
// devices): the Volley stand-in hands it the POSTed JSON. A message whose "to" is a topic this
// install subscribed to, or this install's token, is delivered by starting the app's messaging
// service (action com.google.firebase.MESSAGING_EVENT) with the "data" fields as String extras.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class FcmSendStandIn {

    public static JSONObject send(Context context, JSONObject body) throws Exception {
        String to = body.optString("to", "");
        SharedPreferences prefs = context.getSharedPreferences("firebase_standin", Context.MODE_PRIVATE);
        boolean matched;
        if (to.startsWith("/topics/")) {
            matched = prefs.getStringSet("topics", new HashSet<String>()).contains(to.substring("/topics/".length()));
        } else {
            matched = to.equals(prefs.getString("token", null));
        }

        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!matched || services.isEmpty()) {
            // Unlike the real endpoint, which answers token sends with a results array, the error
            // and message_id sit at top level here.
            return new JSONObject().put("failure", 1).put("error", "NotRegistered");
        }

        intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        JSONObject data = body.optJSONObject("data");
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                intent.putExtra(key, data.optString(key));
            }
        }
        context.startService(intent);
        return new JSONObject().put("message_id", new Random().nextLong() & Long.MAX_VALUE);
    }
}
