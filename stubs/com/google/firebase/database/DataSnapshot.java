// Stand-in for Firebase Realtime Database's DataSnapshot as used by this app (in-memory, for
// running and testing without the service). Holds its own copy of the data.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot
{
    private final String key;
    private final Object value;   // null, a leaf (String, Boolean, Long, Double) or a TreeMap node

    DataSnapshot(String key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public boolean exists()
    {
        return value != null;
    }

    public String getKey()
    {
        return key;
    }

    public Iterable<DataSnapshot> getChildren()
    {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
        {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
            {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType)
    {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object v, Class<?> type)
    {
        if (v == null)
        {
            return null;
        }
        if (type == String.class && !(v instanceof Map))
        {
            // Any leaf becomes text here, so a stored number read as String gives its digits,
            // while Firebase fails to convert a non-string value to String.
            return String.valueOf(v);
        }
        if ((type == Boolean.class || type == boolean.class) && v instanceof Boolean)
        {
            return v;
        }
        if (v instanceof Number)
        {
            Number n = (Number) v;
            if (type == Long.class || type == long.class)
            {
                return n.longValue();
            }
            if (type == Integer.class || type == int.class)
            {
                return n.intValue();
            }
            if (type == Double.class || type == double.class)
            {
                return n.doubleValue();
            }
            if (type == Float.class || type == float.class)
            {
                return n.floatValue();
            }
        }
        if (!(v instanceof Map) || type.isPrimitive() || type.getName().startsWith("java."))
        {
            throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
        }
        Map<?, ?> map = (Map<?, ?>) v;
        try
        {
            Object result = type.getDeclaredConstructor().newInstance();
            // Only public fields are filled in this stub; Firebase also maps values through public
            // getters and setters.
            for (Field f : type.getFields())
            {
                Object child = map.get(f.getName());
                if (child != null && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                {
                    f.set(result, convert(child, f.getType()));
                }
            }
            return result;
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
