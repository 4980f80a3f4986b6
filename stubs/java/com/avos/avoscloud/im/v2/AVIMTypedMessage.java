// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; a message whose class carries @AVIMMessageType and whose @AVIMMessageField fields make up its JSON content.
package com.avos.avoscloud.im.v2;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AVIMTypedMessage extends AVIMMessage {

    static final String TYPE_KEY = "_lctype";
    private static final Gson GSON = new Gson();

    public AVIMTypedMessage() {
    }

    public int getMessageType() {
        AVIMMessageType type = getClass().getAnnotation(AVIMMessageType.class);
        return type == null ? 0 : type.type();
    }

    /** The JSON of the type and of every @AVIMMessageField field. */
    @Override
    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE_KEY, getMessageType());
            for (Field field : messageFields(getClass())) {
                Object value = field.get(this);
                if (value != null) {
                    json.put(field.getAnnotation(AVIMMessageField.class).name(), toJson(value));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot write the content of " + getClass().getName(), e);
        }
        return json.toString();
    }

    /** Fills the @AVIMMessageField fields from a JSON content. */
    @Override
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            for (Field field : messageFields(getClass())) {
                String name = field.getAnnotation(AVIMMessageField.class).name();
                if (json.has(name) && !json.isNull(name)) {
                    field.set(this, fromJson(json.get(name), field));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read the content of " + getClass().getName(), e);
        }
    }

    private static List<Field> messageFields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(AVIMMessageField.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        String json = GSON.toJson(value);
        return json.startsWith("[") ? new JSONArray(json) : new JSONObject(json);
    }

    /** JSON to plain Java: Map, List, String, Integer/Long/Double, Boolean. */
    static Object toJava(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<?> keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return json;
    }

    private static Object fromJson(Object json, Field field) throws JSONException {
        Class<?> type = field.getType();
        Object value = toJava(json);
        if (type == String.class) {
            return value.toString();
        }
        if (type == Object.class || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == short.class || type == Short.class) {
                return number.shortValue();
            }
        }
        if ((type == boolean.class || type == Boolean.class) && value instanceof String) {
            return Boolean.valueOf((String) value);
        }
        return GSON.fromJson(json.toString(), field.getGenericType());
    }
}
