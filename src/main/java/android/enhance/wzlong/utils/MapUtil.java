/*
 * Typed reads from loosely typed maps, plus building a LinkedHashMap from parallel key and value
 * arrays. Each getter returns the value directly when it already has the target wrapper type;
 * otherwise it parses the value's String.valueOf form. It falls back to 0, false or null when the
 * key is absent, the value is null or parsing fails. The map itself must not be null.
 */
package android.enhance.wzlong.utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MapUtil {
    private MapUtil() {}
    /**
     * 是否为空
     * @return 为空返回true , 不为空返回false
     */
    public static final boolean isEmpty(Map<?, ?> list) {
        // A null map counts as empty.
        return list == null || list.isEmpty();
    }
    
    /**
     * 按key取出内容（类型转换）
     * @return 取不出为0
     */
    public static final int getInt(Map<?, ?> map , Object key){
        int re = 0;
        // A missing key and a null value both leave the default 0.
        Object val = map.get(key);
        if (val != null) {
            if (val instanceof Integer) {
                re = (Integer)val;
            }else { // 尝试转换
                try {
                    // e.g. Long 5 becomes "5" and parses to 5, while Double 3.5 or a number
                    // outside the int range fails and stays 0.
                    re = Integer.valueOf(String.valueOf(val));
                } catch (Exception e) {}
            }
        }
        return re;
    }
    /**
     * 按key取出内容（类型转换）
     * @return 取不出为0
     */
    public static final long getLong(Map<?, ?> map , Object key){
        long re = 0;
        Object val = map.get(key);
        if (val != null) {
            if (val instanceof Long) {
                re = (Long)val;
            }else { // 尝试转换
                try {
                    // e.g. Integer 12 parses to 12, while "1.0" fails and stays 0.
                    re = Long.valueOf(String.valueOf(val));
                } catch (Exception e) {}
            }
        }
        return re;
    }
    /**
     * 按key取出内容（类型转换）
     * @return 取不出为0
     */
    public static final float getFloat(Map<?, ?> map , Object key){
        float re = 0;
        Object val = map.get(key);
        if (val != null) {
            if (val instanceof Float) {
                re = (Float)val;
            }else { // 尝试转换
                try {
                    // e.g. Integer 2 becomes "2" and parses to 2.0f, and unparseable text stays 0.
                    re = Float.valueOf(String.valueOf(val));
                } catch (Exception e) {}
            }
        }
        return re;
    }
    /**
     * 按key取出内容（类型转换）
     * @return 取不出为0
     */
    public static final double getDouble(Map<?, ?> map , Object key){
        double re = 0;
        Object val = map.get(key);
        if (val != null) {
            if (val instanceof Double) {
                re = (Double)val;
            }else { // 尝试转换
                try {
                    // e.g. Float 1.5f becomes "1.5" and parses to 1.5.
                    re = Double.valueOf(String.valueOf(val));
                } catch (Exception e) {}
            }
        }
        return re;
    }
    /**
     * 按key取出内容（类型转换）
     * @return 取不出为null
     */
    public static final String getString(Map<?, ?> map , Object key){
        Object re = null;
        Object val = map.get(key);
        if (val != null) {
            if (val instanceof String) {
                re = (String)val;
            }else { // 转换为字符串
                // Any non-String value is converted, e.g. Integer 7 becomes "7".
                re = String.valueOf(val);
            }
        }
        return (String)re;
    }
    /**
     * 按key取出内容（类型转换）
     * @return 取不出为false
     */
    public static final boolean getBoolean(Map<?, ?> map , Object key){
        boolean re = false;
        Object val = map.get(key);
        if (val != null) {
            if (val instanceof Boolean) {
                re = (Boolean)val;
            }else { // 尝试转换
                try {
                    // Only text equal to "true" in any case gives true, e.g. "TRUE" gives true
                    // while "yes" or 1 gives false.
                    re = Boolean.valueOf(String.valueOf(val).toLowerCase(Locale.ENGLISH));
                } catch (Exception e) {}
            }
        }
        return re;
    }
    /**
     * 组装Map集合(以LinkedHashMap方式存储以达到先进先出 ， 若keys或valus对某个为null，则忽略它 保持map内容不为空)
     * @return 如果keys为空，则返回空的LinkedHashMap
     */
    public static final <K,V> LinkedHashMap<K, V> getMap(K[] keys, V[] values){
        // LinkedHashMap keeps array order; null or empty keys return an empty map without reading
        // values.
        LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
        if (keys != null && keys.length != 0) {
            // With non-empty keys, values must be non-null and the same length; a null values
            // array throws NullPointerException here.
            if (keys.length != values.length) {
                throw new RuntimeException("Keys lenth must equal values length.\n");
            }
            K key;
            V value;
            for (int i = 0; i < keys.length; i++) {
                key = keys[i];
                value = values[i];
                // A pair with a null key or value is skipped; a repeated key overwrites the
                // earlier value but keeps its first position.
                if (key != null && value != null) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }
}
