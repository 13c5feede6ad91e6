// Stand-in for the Firebase Realtime Database DataSnapshot (see FirebaseDatabase): a fixed copy of
// the value at one place in the tree, read as String, Boolean, numbers or plain objects whose
// public fields are filled from the children.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain objects are filled only through their public fields here, while the Firebase mapper also
 * uses public setters.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String part : FirebaseDatabase.split(path)) {
            node = node instanceof Map ? ((Map) node).get(part) : null;
            childKey = part;
        }
        return new DataSnapshot(childKey, node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    // Children in key order, or in query order for an ordered query.
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    // Converts a stored value to the wanted type, as the real mapper does for these types.
    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Type type) {
        if (value == null) return null;
        Class<?> c;
        Type[] args = {Object.class, Object.class};
        if (type instanceof ParameterizedType) {
            c = (Class<?>) ((ParameterizedType) type).getRawType();
            args = ((ParameterizedType) type).getActualTypeArguments();
        } else {
            c = (Class<?>) type;
        }
        if (List.class.isAssignableFrom(c)) {
            if (!(value instanceof Map)) throw mismatch(value, c);
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : ((Map<String, Object>) value).values()) {
                list.add(convert(item, args[0]));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(value instanceof Map)) throw mismatch(value, c);
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.put(e.getKey(), convert(e.getValue(), args[args.length - 1]));
            }
            return map;
        }
        if (c == String.class) {
            if (value instanceof String) return value;
            throw mismatch(value, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (value instanceof Boolean) return value;
            throw mismatch(value, c);
        }
        if (c == Long.class || c == long.class || c == Integer.class || c == int.class
                || c == Double.class || c == double.class) {
            if (!(value instanceof Number)) throw mismatch(value, c);
            Number n = (Number) value;
            if (c == Long.class || c == long.class) return n.longValue();
            // A value too large for an int wraps silently here, while Firebase throws when a
            // number is out of 32-bit integer range.
            if (c == Integer.class || c == int.class) return n.intValue();
            return n.doubleValue();
        }
        // The node comes back as a map even when its keys are 0, 1, 2 and so on, whereas Firebase
        // hands back such array-like nodes as a List.
        if (c == Object.class) return value;
        if (!(value instanceof Map)) throw mismatch(value, c);

        // A plain object: filled field by field; children without a public field are skipped.
        try {
            Object bean = c.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Field f;
                try {
                    f = c.getField(e.getKey());
                } catch (NoSuchFieldException missing) {
                    continue;
                }
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.set(bean, convert(e.getValue(), f.getGenericType()));
            }
            return bean;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Can't make a " + c.getName() + " from the database", e);
        }
    }

    private static RuntimeException mismatch(Object value, Class<?> c) {
        return new RuntimeException("Failed to convert value of type " + value.getClass().getName()
                + " to " + c.getName());
    }
}
