/*
 * Static helpers that test collections for emptiness, collect one bean property from every element
 * into a List or array, convert between collections, arrays (including primitive arrays) and
 * lists, and list a map's values. convertList and convertArray call getPropertyFromObj for each
 * element; it resolves a public no-argument getter named after the property and turns any failure
 * into a RuntimeException. convertArray uses getNullValForBaseTypeData to map a primitive type to
 * its wrapper class, so the created array can hold boxed values. Most methods return null for null
 * input and an empty result for empty input; the one-argument listToArray returns null for both.
 */
package android.enhance.wzlong.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ListUtil {
    private ListUtil() {}
    /**
     * 是否为空
     * @return 为空返回true , 不为空返回false
     */
    public static final boolean isEmpty(Collection<?> list) {
        // Null counts as empty, so callers need no separate null check.
        return list == null || list.isEmpty();
    }
    /**
     * 通过反射获取对象的某个字段的值
     * @return 返回obj中对应的字段值
     */
    public static final <T> T getPropertyFromObj(Object obj , String propertyName , Class<T> propertyType) {
        try {
            // Both boolean and Boolean use the "is" prefix, e.g. "active" gives isActive, while a
            // String property "name" gives getName.
            boolean isBool = (propertyType == boolean.class || propertyType == Boolean.class);
            // Locale.ENGLISH keeps the upper-casing of the first letter independent of the
            // device's default locale.
            String getMethodName = new StringBuilder(isBool ? "is" : "get")
            .append(propertyName.substring(0 , 1).toUpperCase(Locale.ENGLISH)).append(propertyName.substring(1)).toString();
            // getMethod finds only public methods, inherited ones included; an empty property name
            // fails at substring and ends in the catch below.
            Method getMethod = obj.getClass().getMethod(getMethodName);
            // The cast is unchecked, so a getter that returns a different type is not detected
            // here.
            T propertyVal = (T)getMethod.invoke(obj);
            return propertyVal;
        } catch (Exception e) {
            // Every failure, whether a missing method, an access error or an exception thrown by
            // the getter, is reported as a missing property without the original exception.
            throw new RuntimeException(new StringBuffer()
            .append("Class [").append(obj.getClass().getName()).append("] has not property [")
            .append(propertyType.getName()).append(" ").append(propertyName).append("].\n").toString());
        }
    }
    /**
     * Returns the boxed default (0, false or '\0') for a primitive class, e.g. int.class gives
     * Integer 0, and null for any other class, wrappers included.
     */
    public static final <T> T getNullValForBaseTypeData(Class<T> propertyType) {
        return propertyType == int.class ? (T)Integer.valueOf(0) : propertyType == long.class ? (T)Long.valueOf(0l) : 
            propertyType == boolean.class ? (T)Boolean.valueOf(false) : propertyType == double.class ? (T)Double.valueOf(0D) :
                propertyType == float.class ? (T)Float.valueOf(0f) : propertyType == short.class ? (T)Short.valueOf((short)0) :
                    propertyType == byte.class ? (T)Byte.valueOf((byte)0) : propertyType == char.class ? (T)Character.valueOf('\0') : null;
    }

    /**
     * 获取一堆POJO某个属性的值
     * @return 子字段列表集合
     */
    public static final <T> List<T> convertList(Collection<?> pojoList , String propertyName , Class<T> propertyType) {
        // Every element must expose the getter, or the whole call throws.
        if ( ! isEmpty(pojoList)) {
            List<T> resultList = new ArrayList<T>(); 
            for(Object pojo : pojoList) {
                resultList.add(getPropertyFromObj(pojo, propertyName , propertyType));
            }
            return resultList;
        }else {
            // Null input gives null, and an empty collection gives a new empty list.
            return pojoList == null ? null : new ArrayList<T>();
        }
    }
    /**
     * 获取一堆POJO某个属性的值
     * @return 子字段数组
     */
    public static final <T> T[] convertArray(Object[] pojos , String propertyName , Class<T> propertyType) {
        T[] properties;
        Object nullVal = getNullValForBaseTypeData(propertyType);
        // For primitive types the component is the wrapper class, e.g. int.class gives Integer[],
        // because an int[] from Array.newInstance could not be cast to T[].
        Class<?> componentType = nullVal == null ? propertyType : nullVal.getClass();
        if ( pojos != null && pojos.length != 0) {
            properties = (T[])Array.newInstance(componentType, pojos.length);
            for(int i = 0; i < pojos.length; i++) {
                properties[i] = getPropertyFromObj(pojos[i], propertyName , propertyType);
            }
        }else {
            // Null input gives null, and an empty array gives a zero-length array of the same
            // component type.
            properties = pojos == null ? null : (T[])Array.newInstance(componentType, 0);
        }
        return properties;
    }
    /**
     * 获取集合内容的数组形式
     * @param type 集合的类型，如List<T>,则参数为Class<T>
     * @return  如果list为空，则返回空数组(length为0)
     */
    public static final <T> T[] listToArray(Collection<?> list , Class<T> type) {
        T[] objects; // 若list为null，返回null
        if (!isEmpty(list)) {
            objects = null;
            int index = -1;
            for (Object obj : list) {
                if (objects == null) {
                    // The array is created on the first element with the collection's size; since
                    // type is the component type, an element of another type throws
                    // ArrayStoreException.
                    objects = (T[])Array.newInstance(type, list.size());
                }
                // Pre-increment fills indexes 0 to size - 1 in iteration order.
                objects[++index] = (T)obj;
            }
        }else {
            objects = (list == null ? null : (T[])Array.newInstance(type, 0));
        }
        return objects;
    }
    /**
     * 获取集合内容的数组形式
     */
    public static final <T> T[] listToArray(Collection<T> list){
        T[] objects;
        // Empty input also gives null here, because there is no element to take a component type
        // from.
        if (isEmpty(list)) {
            objects = null;
        }else {
            objects = null;
            int index = -1;
            for (T obj : list) {
                if (objects == null) {
                    // The component type is the first element's runtime class, e.g. a List<Number>
                    // starting with an Integer makes an Integer[], so a later Long throws
                    // ArrayStoreException; a null first element throws NullPointerException.
                    objects = (T[])Array.newInstance(obj.getClass(), list.size());
                }
                objects[++index] = obj;
            }
        }
        return objects;
    }
    
    /**
     * 获取数组内容的集合形式
     * @param objs 非基本类型的数组
     * @return 数组为空则返回空列表
     */
    public static final <T> List<T> arrayToList(T[] objs){
        List<T> resultList = null;
        if (objs != null && objs.length != 0) {
            resultList = new ArrayList<T>();
            for (int i = 0; i < objs.length; i++) {
                resultList.add(objs[i]);
            }
        }else {
            // Null input gives null, and an empty array gives an empty list.
            resultList = objs == null ? null : new ArrayList<T>();
        }
        return resultList;
    }
    
    /**
     * Reference arrays are copied element by element, primitive arrays are boxed, and a non-array
     * object becomes a one-element list; a null argument fails at getClass.
     */
    public static final List<?> arrayToList(Object obj){
        List<Object> list = new ArrayList<Object>();
        if (obj.getClass().isArray()) {
            // Object[] matches every reference-type array, nested arrays included, and that branch
            // returns early.
            if (obj instanceof Object[]) {
                Object[] objs = (Object[])obj;
                for (int i = 0; i < objs.length; i++) {
                    list.add(objs[i]);
                }
                return list;
            }else {
                if (obj instanceof int[]) {
                    int[] objs = (int[])obj;
                    for (int i = 0; i < objs.length; i++) {
                        // Each primitive is autoboxed, e.g. int[]{1, 2} gives [Integer 1, Integer
                        // 2].
                        list.add(objs[i]);
                    }
                }else if (obj instanceof long[]) {
                    long[] objs = (long[])obj;
                    for (int i = 0; i < objs.length; i++) {
                        list.add(objs[i]);
                    }
                }else if (obj instanceof boolean[]) {
                    boolean[] objs = (boolean[])obj;
                    for (int i = 0; i < objs.length; i++) {
                        list.add(objs[i]);
                    }
                }else if (obj instanceof double[]) {
                    double[] objs = (double[])obj;
                    for (int i = 0; i < objs.length; i++) {
                        list.add(objs[i]);
                    }
                }else if (obj instanceof float[]) {
                    float[] objs = (float[])obj;
                    for (int i = 0; i < objs.length; i++) {
                        list.add(objs[i]);
                    }
                }else if (obj instanceof short[]) {
                    short[] objs = (short[])obj;
                    for (int i = 0; i < objs.length; i++) {
                        list.add(objs[i]);
                    }
                }else if (obj instanceof byte[]) {
                    byte[] objs = (byte[])obj;
                    for (int i = 0; i < objs.length; i++) {
                        list.add(objs[i]);
                    }
                }else if (obj instanceof char[]) {
                    char[] objs = (char[])obj;
                    for (int i = 0; i < objs.length; i++) {
                        list.add(objs[i]);
                    }
                }
            }
        }else {
            list.add(obj);
        }
        return list;
    }
    
    /**
     * 获取Map的值集合形式
     */
    public static final <T> List<T> getListFromMap(Map<?, T> mapVal){
        // Values are looked up key by key, so the list follows the map's key iteration order, and
        // duplicate values are kept.
        if (!MapUtil.isEmpty(mapVal)) {
            List<T> list = new ArrayList<T>();
            Set<?> keys = mapVal.keySet();
            for (Object key : keys) {
                list.add(mapVal.get(key));
            }
            return list;
        }else {
            return mapVal == null ? null : new ArrayList<T>();
        }
    }
}
