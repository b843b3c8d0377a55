// Stand-in for Firebase Realtime Database (FirebaseDatabase) as used by this app: one in-memory
// JSON-like tree with value listeners, for running and testing without the service.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase
{
    private static FirebaseDatabase instance;

    private static class Registration
    {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener)
        {
            this.path = path;
            this.listener = listener;
        }
    }

    // The whole tree: null, a leaf (String, Boolean, Long, Double) or a TreeMap<String, Object> node.
    private Object data;
    private final List<Registration> registrations = new ArrayList<>();
    private long pushCounter;

    private FirebaseDatabase()
    {
    }

    public static synchronized FirebaseDatabase getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference(this, "");
    }

    // ---- used by DatabaseReference ----

    String nextPushKey()
    {
        // The zero-padded counter comes first, so later keys always sort after earlier ones.
        pushCounter++;
        // These keys join a counter and the clock rather than following Firebase's 20-character
        // time-and-random form, though both sort by creation order.
        return String.format(Locale.US, "-%010d%013d", pushCounter, System.currentTimeMillis());
    }

    /** Applies each path -> value write to the tree, then posts the affected listeners once each. */
    void write(Map<String, Object> valuesByPath)
    {
        for (Map.Entry<String, Object> e : valuesByPath.entrySet())
        {
            data = setAt(data, segments(e.getKey()), 0, toTree(e.getValue()));
        }
        for (Registration r : registrations)
        {
            for (String written : valuesByPath.keySet())
            {
                // A listener on a related path is posted after every write even when its data did
                // not change, while Firebase raises a value event only on a change.
                if (related(r.path, written))
                {
                    postSnapshot(r.listener, r.path);
                    break;
                }
            }
        }
    }

    void listen(String path, ValueEventListener listener, boolean keep)
    {
        if (keep)
        {
            registrations.add(new Registration(path, listener));
        }
        postSnapshot(listener, path);
    }

    static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String join(String path, String relative)
    {
        StringBuilder sb = new StringBuilder(path);
        for (String s : relative.split("/"))
        {
            if (!s.isEmpty())
            {
                if (sb.length() > 0)
                {
                    sb.append('/');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    // ---- tree handling ----

    private void postSnapshot(final ValueEventListener listener, String path)
    {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1), copy(get(path)));
        post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean related(String a, String b)
    {
        return a.equals(b) || a.isEmpty() || b.isEmpty() || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static String[] segments(String path)
    {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private Object get(String path)
    {
        Object node = data;
        for (String s : segments(path))
        {
            if (!(node instanceof Map))
            {
                return null;
            }
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    /** Returns the new value of node after setting value at segs[i..]; empty nodes become null. */
    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] segs, int i, Object value)
    {
        if (i == segs.length)
        {
            return value;
        }
        if (!(node instanceof TreeMap))
        {
            if (value == null)
            {
                return node;
            }
            node = new TreeMap<String, Object>();
        }
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        Object child = setAt(map.get(segs[i]), segs, i + 1, value);
        if (child == null)
        {
            map.remove(segs[i]);
        }
        else
        {
            map.put(segs[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node)
    {
        if (!(node instanceof Map))
        {
            return node;
        }
        TreeMap<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
        {
            result.put((String) e.getKey(), copy(e.getValue()));
        }
        return result;
    }

    /** Converts an app value to tree form: leaves, TreeMap nodes, or null for nothing. */
    private static Object toTree(Object value)
    {
        if (value == null || value instanceof String || value instanceof Boolean)
        {
            return value;
        }
        if (value instanceof Float || value instanceof Double)
        {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map)
        {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
            {
                Object child = toTree(e.getValue());
                if (child != null)
                {
                    node.put(String.valueOf(e.getKey()), child);
                }
            }
        }
        else
        {
            // Only public fields are read here, so a List yields nothing to store, while Firebase
            // stores a list as children keyed 0, 1, 2 and also reads public getters.
            for (Field f : value.getClass().getFields())
            {
                if (Modifier.isStatic(f.getModifiers()))
                {
                    continue;
                }
                try
                {
                    Object child = toTree(f.get(value));
                    if (child != null)
                    {
                        node.put(f.getName(), child);
                    }
                }
                catch (IllegalAccessException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }
}
