// Stand-in for the Firebase Realtime Database (a server): an in-memory working replacement, used
// only because the real SDK and server can't be had. It keeps one tree of values per install
// (String, Boolean, Long, Double and nodes of children), hands out references and queries on it,
// and tells value listeners about changes later, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Keys that look like 32-bit integers sort first, by number; other keys sort as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIndex(a);
            Integer ib = asIndex(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final FirebaseApp app;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private final int[] lastPushRandom = new int[12];
    private final Random random = new Random();

    // A value listener and the value it was last told.
    private static class Registration {
        Query query;
        ValueEventListener listener;
        Object last;
    }

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // Replaces the whole tree with the parsed JSON (the start and the tests load data this way).
    public void importJson(String json) {
        try {
            write(new ArrayList<String>(), new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad database JSON", e);
        }
    }

    // ---- used by DatabaseReference and Query ----

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        // Keys are not checked here. The real database rejects '.', '#', '$', '[' and ']' in keys.
        for (String part : path.split("/")) {
            if (part.length() > 0) parts.add(part);
        }
        return parts;
    }

    // A copy of the value at the path, so later writes don't change it.
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map) node).get(key);
        }
        return copy(node);
    }

    Task<Void> write(List<String> path, Object value) {
        root = setIn(root, path, 0, normalize(value));

        // Tell every value listener at, under or above the changed path whose value changed.
        for (final Registration r : registrations) {
            if (!related(r.query.path, path)) continue;
            final Object now = r.query.read();
            if (now == null ? r.last == null : now.equals(r.last)) continue;
            r.last = now;
            post(new Runnable() {
                @Override
                public void run() {
                    if (registrations.contains(r)) r.listener.onDataChange(r.query.snapshot(now));
                }
            });
        }

        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    void addValueListener(Query query, final ValueEventListener listener) {
        final Registration r = new Registration();
        r.query = query;
        r.listener = listener;
        r.last = query.read();
        registrations.add(r);
        final Object now = r.last;
        post(new Runnable() {
            @Override
            public void run() {
                if (registrations.contains(r)) listener.onDataChange(r.query.snapshot(now));
            }
        });
    }

    // A removed listener hears nothing more, not even a change already on its way.
    void removeValueListener(ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            if (it.next().listener == listener) it.remove();
        }
    }

    void addSingleListener(final Query query, final ValueEventListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(query.snapshot(query.read()));
            }
        });
    }

    // Push keys: 8 characters of the time in ms, then 12 random ones; keys made in the same ms
    // count the random part up, so they still sort by creation.
    String newPushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i] = 0;
                i--;
            }
            if (i >= 0) lastPushRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) {
                lastPushRandom[i] = random.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time = time / 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- the tree ----

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static Integer asIndex(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long n = Long.parseLong(key);
        if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) return null;
        return (int) n;
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    // Sets value at path under node and returns the new node; empty nodes disappear.
    @SuppressWarnings("unchecked")
    private static Object setIn(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : newNode();
        String key = path.get(i);
        Object child = setIn(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = newNode();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    // Turns what the app writes into stored form: ints as Long, floats as Double, maps, lists
    // and plain objects as nodes (lists keyed "0", "1", ...), nulls dropped.
    private static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        // A whole double stays a Double here. The real database gives 3.0 back as the Long 3.
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        // An enum is stored by toString(). The real mapper stores name(), which differs when
        // toString is overridden.
        if (value instanceof Character || value instanceof Enum) return value.toString();
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) o;
                put(node, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection) value) {
                put(node, String.valueOf(i++), item);
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(node, key, json.opt(key));
            }
        } else if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            for (int i = 0; i < json.length(); i++) {
                put(node, String.valueOf(i), json.opt(i));
            }
        } else {
            // A plain object: its public fields, then its public getters.
            try {
                for (Field f : value.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                    put(node, f.getName(), f.get(value));
                }
                for (Method m : value.getClass().getMethods()) {
                    String name = getterProperty(m);
                    if (name != null && !node.containsKey(name)) {
                        put(node, name, m.invoke(value));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("Can't serialize " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        Object stored = normalize(value);
        if (stored != null) node.put(key, stored);
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class) return null;
        String name = m.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }
}
