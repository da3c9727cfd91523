/*
 * Converts between Java objects and JSON text using reflection: beans, maps, arrays, lists and
 * sets are written out as hand-built JSON strings, and org.json parses text back into them.
 * Serialization starts at the public *ToJson methods, which pass each value through objectToJson;
 * that method picks a rendering by runtime type and recurses back into the collection, map and
 * bean writers. Parsing starts at the jsonTo* methods, which hand a JSONObject or JSONArray to
 * adaptBeanfFromJsonObj, adaptArray, adaptCollection or adaptMap, with getValFromJsonObject
 * converting one keyed value per bean field. Beans are read through public getX/isX getters and
 * filled through public setX setters, and the static flag supportBooleanType changes how booleans
 * are written by every later serialization.
 */
package android.enhance.wzlong.utils;

import android.graphics.Bitmap;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用bean,map,array,list,set互转
 * 支持被转换为数组和集合的属性字段添加字段描述@ArrayElement(type=*.class)
 * 需要自动转换的字段名区分大小写
 * 1、转换bean的字段不能设置值：final或static
 * 2、不支持除了基本类型之外的参数构造函数,请化为字符串再解析
 */
public final class JsonUtil {

	/**
	 * Process-wide switch read by objectToJson on each Boolean; changing it affects all callers
	 * from then on, not only the caller that set it.
	 */
	private static boolean supportBooleanType = true;

	private JsonUtil() {
	}

	/**
	 * 将Object(Bean)转换为JsonObject类型的字符串
	 *
	 * @param bean
	 * @return json字符串：形式如下：{Key1:Val1,Key2:Val2,...}
	 */
	public static final String beanToJson(Object bean) {

		// Blob and Bitmap beans are rejected by needLoad and give an empty string, not "{}".
		if (bean == null || !needLoad(bean)) return "";
		StringBuilder json = new StringBuilder("{");
		List<Field> fields = new ArrayList<>();
		Class<?> objClass = bean.getClass();

		// Collects fields from the runtime class up through each superclass, leaving out static,
		// final and @NullField fields, so subclass fields come before inherited ones in the list.
		while (objClass != Object.class) {
			Field[] fs = objClass.getDeclaredFields();
			if (fs != null && fs.length != 0) {
				for (Field field : fs) {
					if (!Modifier.isStatic(field.getModifiers())
							&& !Modifier.isFinal(field.getModifiers())
							&& field.getAnnotation(NullField.class) == null)
						fields.add(field);
				}
			}
			objClass = objClass.getSuperclass();
		}

		if (fields.isEmpty()) {
			json.append("}");
		} else {
			// Walking the list backwards puts the inherited fields, which were added last, at the
			// front of the output.
			for (int i = (fields.size() - 1); i >= 0; i--) {//父类属性在子类属性之前
				Field f = fields.get(i);
				try {
					String key = f.getName();
					Class<?> type = f.getType();
					// The getter name is "is" for boolean/Boolean fields and "get" otherwise, with
					// the first letter upper-cased in the English locale, so field "age" needs
					// public getAge() and field "ok" of type boolean needs isOk().
					Method m = bean.getClass().getMethod(
							(type == boolean.class || type == Boolean.class ? "is" : "get") +
									key.substring(0, 1).toUpperCase(Locale.ENGLISH) +
									key.substring(1));
					// A field with no public getter throws NoSuchMethodException and is skipped
					// silently; any other failure is logged and that field is also skipped, so one
					// bad getter does not abort the object.
					Object obj = m.invoke(bean);

					if (needLoad(obj)) {
						// The key goes through the String path of objectToJson and is therefore
						// quoted; a field age returning 3 yields the pair "age":3.
						String keyStr = objectToJson(key, String.class);
						// The declared field type is passed, not the value's runtime class, so a
						// null List field renders as [] and a null String field renders as "".
						String valStr = objectToJson(obj, type);
						json.append(keyStr).append(":").append(valStr).append(",");
					}
				} catch (NoSuchMethodException e) {
				} catch (Exception e) {
					LogUtil.e(e, "Bean to json string failred.\n");
				}
			}
			// Once at least one pair has been written, this turns its trailing comma into the
			// closing brace; otherwise the closing brace is appended.
			if (json.length() == 1) json.append("}");
			else json.setCharAt(json.length() - 1, '}');
		}
		return json.toString();
	}

	/**
	 * 将Collection(List/Set)转换为JSONArray类型的字符串
	 *
	 * @param bean
	 * @return json字符串:形式如下：[Value1,Value2,Value3,...]
	 */
	public static final String collectionToJson(Collection<?> bean) {

		StringBuilder json = new StringBuilder();
		json.append("[");

		// A null or empty collection gives "[]"; otherwise every element is followed by a comma,
		// and the final comma is overwritten with ']'.
		if (bean == null || bean.size() <= 0) {
			json.append("]");
		} else {
			for (Object obj : bean) {

				// Each element is rendered by its own runtime class, so mixed content works; e.g.
				// [1, null, "a"] becomes [1,"","a"] because a null with no class becomes an empty
				// string.
				Class<?> cls = null;
				if (obj != null) {
					cls = obj.getClass();
				}
				String objStr = objectToJson(obj, cls);
				json.append(objStr).append(",");
			}
			json.setCharAt(json.length() - 1, ']');
		}
		return json.toString();
	}

	/**
	 * 将Array转换为JSONArray类型的字符串
	 *
	 * @param bean
	 * @return json字符串：形式如下：[Value1,Value2,Value3,...]
	 */
	public static final String arrayToJson(Object[] bean) {

		StringBuilder json = new StringBuilder();
		json.append("[");

		// Same shape as collectionToJson: null or empty gives "[]", otherwise the trailing comma
		// becomes ']'.
		if (bean == null || bean.length <= 0) {
			json.append("]");
		} else {
			for (Object obj : bean) {
				Class<?> cls = null;
				if (obj != null) {
					cls = obj.getClass();
				}
				String objStr = objectToJson(obj, cls);
				json.append(objStr).append(",");
			}
			json.setCharAt(json.length() - 1, ']');
		}
		return json.toString();
	}

	/**
	 * 将Map转换为JSONObject类型的字符串
	 *
	 * @param bean
	 * @return json字符串：形式如下：{Key1:Val1,Key2:Val2,...}
	 */
	public static final String mapToJson(Map<?, ?> bean) {

		StringBuilder json = new StringBuilder();
		json.append("{");

		// Null or empty maps give "{}".
		if (bean == null || bean.size() <= 0) {
			json.append("}");
		} else {
			Set<?> keySet = bean.keySet();
			for (Object key : keySet) {

				Class<?> cls = null;
				if (key != null) {
					cls = key.getClass();
				}
				// Keys are rendered by their runtime type, so only String or Character keys come
				// out quoted; an Integer key 1 is written bare as 1:.
				String keyStr = objectToJson(key, cls);

				Object valObj = bean.get(key);
				Class<?> valCls = null;
				if (valObj != null) {
					valCls = valObj.getClass();
				}
				String valStr = objectToJson(valObj, valCls);
				json.append(keyStr).append(":").append(valStr).append(",");
			}
			// At least one pair was appended here, so the last character is always a comma and is
			// replaced by the closing brace.
			json.setCharAt(json.length() - 1, '}');
		}
		return json.toString();
	}

	/**
	 * Dispatches on runtime shape; a null bean reaches bean.getClass() and throws.
	 */
	public static final String generalToJson(Object bean) {

		if (bean instanceof Collection<?>) {
			return collectionToJson((Collection<?>) bean);
		} else if (bean.getClass().isArray()) {
			// Arrays of any component type, primitives included, are copied element by element
			// through reflection into an Object[], boxing primitives, so int[]{1,2} becomes [1,2].
			Object[] items = new Object[Array.getLength(bean)];
			for (int i = 0; i < items.length; i++) items[i] = Array.get(bean, i);
			return arrayToJson(items);
		} else if (bean instanceof Map<?, ?>) {
			return mapToJson((Map<?, ?>) bean);
		} else {
			return beanToJson(bean);
		}
	}

	/**
	 * @param supportBooleanType 默认：true
	 *                           true  ：布尔类型值输出为true、false
	 *                           false ：布尔类型值输出为1(true)、0(false)
	 */
	public static final void setSupportBooleanType(boolean supportBooleanType) {
		JsonUtil.supportBooleanType = supportBooleanType;
	}

	/**
	 * Returns false only for Blob and Bitmap values, which the bean writer leaves out; null and
	 * every other value return true.
	 */
	private static final boolean needLoad(Object val) {

		if ((val instanceof Blob || val instanceof Bitmap)) return false;

		return true;
	}

	/**
	 * Returns the text of a String or Character and "" for null or any other type; the parse
	 * methods call it on their input String, so there it returns the input unchanged.
	 */
	private static final String stringToJson(Object obj) {

		String jsonData;
		if (obj == null) {
			jsonData = "";
		} else {
			if (obj instanceof String) {
				jsonData = (String) obj;
			} else if (obj instanceof Character) {
				jsonData = ((Character) obj).toString();
			} else {
				jsonData = "";
			}
		}
		return jsonData;
	}

	private static final String objectToJson(Object obj, Class<?> cls) {

		StringBuilder json = new StringBuilder();

		// A null value is rendered from the declared class alone: arrays and collections give [],
		// maps give {}, and every other type, or an unknown class, gives "".
		if (obj == null) {
			if (cls == null) {
				json.append("\"\"");
			} else if (cls.isArray()
					|| ClassUtil.instanceofObj(cls, Collection.class)) {
				json.append("[]");
			} else if (ClassUtil.instanceofObj(cls, Map.class)) {
				json.append("{}");
			} else {
				json.append("\"\"");
			}
			return json.toString();
		}

		/*
		 * 1、cls != null
		 * 2、obj != null
		 */
		if (cls.isArray()
				|| obj instanceof Collection<?>) {

			// Arrays are turned into a collection by ListUtil.arrayToList and then written like
			// any other collection.
			Collection<?> collection = obj instanceof Collection<?> ? (Collection<?>) obj
					: ListUtil.arrayToList(obj);
			json.append(collectionToJson(collection));
		} else if (obj instanceof Number) {
			json.append(((Number) obj).toString());
		} else if (obj instanceof Boolean) {
			// With the flag cleared, Boolean.TRUE is written as 1 and Boolean.FALSE as 0, with no
			// quotes.
			json.append(supportBooleanType ? ((Boolean) obj).toString() : ((Boolean) obj).booleanValue() ? "1" : "0");
		} else if (obj instanceof String
				|| obj instanceof Character) {

			String objStr = obj instanceof String ? (String) obj : ((Character) obj).toString();

			// Text that starts and ends with matching braces or brackets is written raw, so a
			// String holding {"a":1} nests as an object instead of becoming a quoted string; other
			// text is escaped and quoted by JSONObject.quote, e.g. ab"c becomes "ab\"c".
			if (objStr.startsWith("{") && objStr.endsWith("}")
					|| objStr.startsWith("[") && objStr.endsWith("]")) {
				json.append(stringToJson(objStr));
			} else {
				json.append(JSONObject.quote(stringToJson(objStr)));
			}
		} else if (obj instanceof Map<?, ?>) {
			json.append(mapToJson((Map<?, ?>) obj));
		} else if (obj instanceof Date) {
			// Dates of any subclass (java.sql.Date, Time, Timestamp) are written as their
			// millisecond time value, matching what the date parse branches read back with
			// getLong.
			json.append(((Date) obj).getTime());
		} else if (obj instanceof Clob) {
			Clob clobObj = (Clob) obj;
			String cStr = "";
			try {
				// Clob positions start at 1, so this reads the whole content; a read failure
				// leaves cStr empty, which then renders as "".
				cStr = clobObj.getSubString(1, (int) clobObj.length());
			} catch (Exception ignored) {
			}
			if (cStr.startsWith("{") && cStr.endsWith("}")
					|| cStr.startsWith("[") && cStr.endsWith("]")) {
				json.append(stringToJson(cStr));
			} else {
				json.append(JSONObject.quote(stringToJson(cStr)));
			}
		} else {
			// Any remaining type is treated as a bean and serialized through its getters,
			// recursing into nested objects.
			json.append(beanToJson(obj));
		}
		return json.toString();
	}

	/**
	 * 解析Json格式数据,生成Bean实例
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T jsonToBean(String jsonData, Class<T> c) throws JSONException {

		T bean;

		try {
			// Null, "" and "{}" skip parsing and return a new instance built by the no-argument
			// constructor, with its fields left at their initial values.
			if (jsonData == null
					|| jsonData.equals("")
					|| jsonData.equals("{}")) {
				bean = c.newInstance();
			} else {
				JSONObject jsonObj = new JSONObject(stringToJson(jsonData));
				bean = c.newInstance();
				adaptBeanfFromJsonObj(jsonObj, bean);
			}
		} catch (Exception e) {
			// Every failure, including a missing no-arg constructor or setter, is logged with the
			// input text and rethrown as a JSONException that carries only this message.
			String error = "Json data adapt to class [" + c.getName() + "] error.\n";
			LogUtil.e(error);
			LogUtil.e(e, "The error json data is:\n" + jsonData);
			throw new JSONException(error);
		}
		return bean;
	}

	/**
	 * 解析Json格式数据,生成Map
	 */
	public static final Map<String, Object> jsonToMap(String jsonData) throws JSONException {

		Map<String, Object> map;

		try {
			if (jsonData == null
					|| jsonData.equals("")
					|| jsonData.equals("{}")) {
				// Empty input gives an empty LinkedHashMap, which keeps insertion order like the
				// maps built by adaptMap.
				map = new LinkedHashMap<>();
			} else {
				JSONObject jsonObj = new JSONObject(stringToJson(jsonData));
				map = adaptMap(jsonObj);
			}
		} catch (Exception e) {
			String error = "Json data adapt to map error.\n";
			LogUtil.e(error);
			LogUtil.e(e, "The error json data is:\n" + jsonData);
			throw new JSONException(error);
		}
		return map;
	}

	/**
	 * 解析Json格式数据,生成数组
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T[] jsonToArray(String jsonData, Class<T> c) throws JSONException {

		T[] array;

		try {
			if (jsonData == null
					|| jsonData.equals("")
					|| jsonData.equals("[]")) {
				// Array.newInstance builds an array whose runtime component type is c; a plain
				// cast of Object[0] would not.
				array = (T[]) Array.newInstance(c, 0);// 非T[0]
			} else {
				JSONArray jsonArray = new JSONArray(stringToJson(jsonData));
				// adaptArray returns null for a JSONArray of length zero, so only the exact text
				// "[]" is guaranteed an empty array.
				array = adaptArray(jsonArray, c);
			}
		} catch (Exception e) {
			String error = "Json data adapt to array of class [" + c.getName() + "] error.\n";
			LogUtil.e(error);
			LogUtil.e(e, "The error json data is:\n" + jsonData);
			throw new JSONException(error);
		}
		return array;
	}

	/**
	 * 解析Json格式数据,生成List集合
	 */
	@SuppressWarnings("unchecked")
	public static final <T> List<T> jsonToList(String jsonData, Class<T> c) throws JSONException {

		List<T> list;

		try {
			if (jsonData == null
					|| jsonData.equals("")
					|| jsonData.equals("[]")) {
				list = new ArrayList<>();
			} else {
				JSONArray jsonArray = new JSONArray(stringToJson(jsonData));
				// adaptCollection builds an ArrayList because List.class is passed.
				list = (List<T>) adaptCollection(jsonArray, List.class, c);
			}
		} catch (Exception e) {
			String error = "Json data adapt to list of class [" + c.getName() + "] error.\n";
			LogUtil.e(error);
			LogUtil.e(e, "The error json data is:\n" + jsonData);
			throw new JSONException(error);
		}
		return list;
	}

	/**
	 * 解析Json格式数据,生成Set集合
	 */
	@SuppressWarnings("unchecked")
	public static final <T> Set<T> jsonToSet(String jsonData, Class<T> c) throws JSONException {

		Set<T> set;

		try {
			if (jsonData == null
					|| jsonData.equals("")
					|| jsonData.equals("[]")) {
				set = new HashSet<>();
			} else {
				JSONArray jsonArray = new JSONArray(stringToJson(jsonData));
				// Set.class selects a HashSet, so equal elements in the JSON collapse into one.
				set = (Set<T>) adaptCollection(jsonArray, Set.class, c);
			}
		} catch (Exception e) {
			String error = "Json data adapt to set of class [" + c.getName() + "] error.\n";
			LogUtil.e(error);
			LogUtil.e(e, "The error json data is:\n" + jsonData);
			throw new JSONException(error);
		}
		return set;
	}

	/**
	 * Reads one key and converts it to cls; ele_cls is the element type for array or collection
	 * fields and null otherwise. Scalar branches fall back to defaults when the key is missing or
	 * has the wrong type: e.g. "abc" for an int field gives 0, and "", "null" or a missing key for
	 * a String gives null.
	 */
	private static final <T> T getValFromJsonObject(JSONObject jsonObj, Class<?> ele_cls, String key, Class<T> cls) throws Exception {

		try {
			T val;
			if (cls == String.class) {
				String valueStr;
				try {
					valueStr = jsonObj.getString(key);
					if (valueStr == null
							|| valueStr.equals("")
							|| valueStr.equalsIgnoreCase("null")) {
						valueStr = null;
					}
				} catch (Exception e) {
					valueStr = null;
				}
				val = (T) valueStr;
			} else if (cls == int.class || cls == Integer.class) {
				int value;
				try {
					value = jsonObj.getInt(key);
				} catch (Exception e) {
					value = 0;
				}
				val = (T) Integer.valueOf(value);
			} else if (cls == boolean.class || cls == Boolean.class) {
				// A JSON true is taken directly; otherwise the value is read as an integer and
				// only 1 counts as true, so true and 1 both give true, while false, 0, 2 or text
				// give false.
				boolean value = false;
				try {
					value = jsonObj.getBoolean(key);
				} catch (Exception e) {/*do nothing*/}
				try {
					// 兼容以整数1表示true的布尔值
					if (!value) {
						int boolInt = jsonObj.getInt(key);
						if (boolInt == 1) {
							value = true;
						} else {
							value = false;
						}
					}
				} catch (Exception e) {
					value = false;
				}
				val = (T) Boolean.valueOf(value);
			} else if (cls == long.class || cls == Long.class) {
				long value;
				try {
					value = jsonObj.getLong(key);
				} catch (Exception e) {
					value = 0;
				}
				val = (T) Long.valueOf(value);
			} else if (cls == float.class || cls == Float.class) {
				float value;
				try {
					value = (float) jsonObj.getDouble(key);
				} catch (Exception e) {
					value = 0f;
				}
				val = (T) Float.valueOf(value);
			} else if (cls == double.class || cls == Double.class) {
				double value;
				try {
					value = jsonObj.getDouble(key);
				} catch (Exception e) {
					value = 0d;
				}
				val = (T) Double.valueOf(value);
			} else if (cls == char.class || cls == Character.class) {
				try {
					String eleValStr = jsonObj.getString(key);
					// Only the first character of the string is kept, so "xyz" gives 'x'; an empty
					// or missing value gives null.
					val = (T) Character.valueOf(eleValStr.charAt(0));
				} catch (Exception e) {
					val = null;
				}
			} else if (cls == short.class || cls == Short.class) {
				short value;
				try {
					// Narrowing casts keep only the low bits, so 70000 read as a short becomes
					// 4464 and 300 read as a byte becomes 44.
					value = (short) jsonObj.getInt(key);
				} catch (Exception e) {
					value = 0;
				}
				val = (T) Short.valueOf(value);
			} else if (cls == byte.class || cls == Byte.class) {
				byte value;
				try {
					value = (byte) jsonObj.getInt(key);
				} catch (Exception e) {
					value = 0;
				}
				val = (T) Byte.valueOf(value);
			} else if (cls == Date.class
					|| cls == java.sql.Date.class
					|| cls == Time.class
					|| cls == Timestamp.class) {
				long value;
				try {
					value = jsonObj.getLong(key);
				} catch (Exception e) {
					value = 0;
				}

				// A missing key and a stored 0 both end up null, so the setter is not called and
				// the field keeps its current value.
				if (value == 0) {
					val = null;
				} else {
					if (cls == Date.class) {
						val = (T) new Date(value);
					} else if (cls == java.sql.Date.class) {
						val = (T) new java.sql.Date(value);
					} else if (cls == Time.class) {
						val = (T) new Time(value);
					} else {
						val = (T) new Timestamp(value);
					}
				}

			} else if (ele_cls != null) {
				JSONArray jsonValArray;
				try {
					// optJSONArray yields null when the key is absent or its value is not an
					// array, and an empty array is also returned as null, leaving the field
					// untouched.
					jsonValArray = jsonObj.optJSONArray(key);
				} catch (Exception e) {
					jsonValArray = null;
				}
				if (jsonValArray == null || jsonValArray.length() == 0) {
					return null;
				}
				if (cls.isArray()) {
					Object[] items = adaptArray(jsonValArray, ele_cls);
					// adaptArray gives a wrapper array, so for a primitive field such as int[]
					// each element is unboxed into a new primitive array; null slots stay at the
					// primitive default.
					if (cls.getComponentType().isPrimitive()) {
						Object primitives = Array.newInstance(cls.getComponentType(), items.length);
						for (int i = 0; i < items.length; i++) {
							if (items[i] != null) Array.set(primitives, i, items[i]);
						}
						val = (T) primitives;
					} else {
						val = (T) items;
					}
				} else {
					if (cls == List.class) {
						val = (T) adaptCollection(jsonValArray, List.class, ele_cls);
					} else if (cls == Set.class) {
						val = (T) adaptCollection(jsonValArray, Set.class, ele_cls);
					} else {
						// Only List and Set are handled among collection interfaces; any other
						// collection or concrete class returns null and the setter is skipped.
						val = null;//Other type not support yet
					}
				}
			} else {
				JSONObject jsonValObj;
				if (cls == Map.class) {

					try {
						jsonValObj = jsonObj.getJSONObject(key);
					} catch (Exception e) {
						jsonValObj = null;
					}
					if (jsonValObj == null) {
						val = null;
					} else {
						val = (T) adaptMap(jsonValObj);
					}
				} else {

					try {
						jsonValObj = jsonObj.getJSONObject(key);
					} catch (Exception e) {
						jsonValObj = null;
					}
					if (jsonValObj != null) {
						// Nested objects are built by the target type's no-arg constructor and
						// filled recursively through adaptBeanfFromJsonObj.
						val = cls.newInstance();
						adaptBeanfFromJsonObj(jsonValObj, val);
					} else {
						val = null;
					}
				}
			}
			return val;

		} catch (Exception e) {
			StringBuffer error = new StringBuffer()
					.append("Get key [")
					.append(key)
					.append("] from JSONObject failred.\n")
					.append("Error info:\n")
					.append("Collection element type is [")
					.append((ele_cls == null ? "null" : ele_cls.getName()))
					.append("];\n")
					.append("Target key and type is [key=")
					.append(key)
					.append(", type=")
					.append((cls == null ? "null" : cls.getName()))
					.append("];\n")
					.append("Target key value is:\n")
					.append("[")
					.append(jsonObj.getString(key))
					.append("]");
			LogUtil.e(e, error.toString());
			// The original exception is rethrown after logging so that jsonToBean can wrap it with
			// the class name.
			throw e;
		}
	}

	private static final Map<String, Field> getFieldMap(Class<?> objClass) {
		Map<String, Field> map = new LinkedHashMap<String, Field>();
		// When a subclass and a superclass declare a field with the same name, the subclass field
		// is found first and kept.
		while (objClass != Object.class) {
			Field[] fields = objClass.getDeclaredFields();
			if (fields != null && fields.length != 0) {
				for (Field field : fields) {
					if(field.getAnnotation(NullField.class) != null) continue;
					if (map.get(field.getName()) == null
							&& !Modifier.isStatic(field.getModifiers())
							&& !Modifier.isFinal(field.getModifiers())) {
						map.put(field.getName(), field);
					}
				}
			}
			objClass = objClass.getSuperclass();
		}
		return map;
	}

	private static final void adaptBeanfFromJsonObj(JSONObject jsonObj, Object bean) throws Exception {

		Class<?> objClass = bean.getClass();
		Map<String, Field> fieldMap = getFieldMap(objClass);
		Iterator<?> keys = jsonObj.keys();

		while (keys.hasNext()) {
			String key = (String) keys.next();
			// JSON keys that match no writable field are ignored, and fields absent from the JSON
			// are never touched.
			if (!fieldMap.containsKey(key)) continue;

			Field field = fieldMap.get(key);
			Class<?> cls = field.getType();
			// The setter must be public and take exactly the field's declared type; if it is
			// missing, NoSuchMethodException propagates and the whole parse fails.
			Method m = objClass.getMethod("set" + key.substring(0, 1).toUpperCase(Locale.ENGLISH) + key.substring(1), cls);
			/*
			 * 如果是集合或数组，则需要找出元素的类型
			 * 就在给属性封装数据时，调用注解，然后获取到元素类型
			 */
			Class<?> ele_cls = null;
			// Array and collection fields must carry @ArrayElement, since the element type cannot
			// be read from the field type here.
			if (cls.isArray() || ClassUtil.instanceofObj(cls, Collection.class)) {
				ArrayElement ae = field.getAnnotation(ArrayElement.class);
				if (ae == null) {
					throw new JSONException("The field " + key + " [" + cls.getName() + "] has not annotation [ArrayElement]");
				} else {
					ele_cls = ae.type();
				}
			}

			Object val = getValFromJsonObject(jsonObj, ele_cls, key, cls);
			// A null result leaves the field's existing value in place instead of setting null.
			if (val != null) m.invoke(bean, val);
		}
	}

	private static final Map<String, Object> adaptMap(JSONObject jsonObj) throws Exception {

		Iterator<?> keys = jsonObj.keys();
		Map<String, Object> val_map = new LinkedHashMap<String, Object>();

		while (keys.hasNext()) {
			String key = (String) keys.next();
			// Values are stored as org.json returns them, so nested objects and arrays stay
			// JSONObject and JSONArray instances; only a value equal to the string "null" becomes
			// null.
			Object val = jsonObj.get(key);
			if ("null".equals(val)) val = null;
			val_map.put(key, val);
		}
		return val_map;
	}

	@SuppressWarnings("unchecked")
	private static final <T> T[] adaptArray(JSONArray jsonArray, Class<T> ele_cls) throws Exception {

		// Empty input returns null, not an empty array; callers treat null as "do not set".
		if (jsonArray == null || jsonArray.length() == 0)
			return null;
		// Primitive element types are held in their wrapper array, e.g. Integer[] for int.
		Class<?> holder = ele_cls.isPrimitive() ? ListUtil.getNullValForBaseTypeData(ele_cls).getClass() : ele_cls;
		T[] array = (T[]) Array.newInstance(holder, jsonArray.length());

		// index is declared outside the loop so the catch block can report which element failed.
		int index = 0;
		try {
			for (index = 0; index < array.length; index++) {
				if (ele_cls == String.class) {
					String eleValStr = jsonArray.getString(index);
					if (eleValStr == null || eleValStr.equals("") || eleValStr.equalsIgnoreCase("null"))
						eleValStr = null;
					array[index] = (T) eleValStr;
				} else if (ele_cls == int.class || ele_cls == Integer.class) {
					array[index] = (T) Integer.valueOf(jsonArray.getInt(index));
				} else if (ele_cls == boolean.class || ele_cls == Boolean.class) {
					boolean eleValBoolean = false;
					try {
						eleValBoolean = jsonArray.getBoolean(index);
					} catch (Exception e) {/*do nothing*/}
					try {
						// 兼容以整数1表示true的布尔值
						if (!eleValBoolean) {
							int boolInt = jsonArray.getInt(index);
							if (boolInt == 1) {
								eleValBoolean = true;
							} else {
								eleValBoolean = false;
							}
						}
					} catch (Exception e) {
						eleValBoolean = false;
					}
					array[index] = (T) Boolean.valueOf(eleValBoolean);
				} else if (ele_cls == long.class || ele_cls == Long.class) {
					array[index] = (T) Long.valueOf(jsonArray.getLong(index));
				} else if (ele_cls == float.class || ele_cls == Float.class) {
					array[index] = (T) Float.valueOf((float) jsonArray
							.getDouble(index));
				} else if (ele_cls == double.class || ele_cls == Double.class) {
					array[index] = (T) Double.valueOf(jsonArray
							.getDouble(index));
				} else if (ele_cls == char.class || ele_cls == Character.class) {
					String eleValStr = jsonArray.getString(index);
					// An empty string leaves that slot null instead of failing.
					if (!(eleValStr == null || eleValStr.equals(""))) {
						array[index] = (T) Character.valueOf(eleValStr
								.charAt(0));
					}
				} else if (ele_cls == short.class || ele_cls == Short.class) {
					array[index] = (T) Short.valueOf((short) jsonArray
							.getInt(index));
				} else if (ele_cls == byte.class || ele_cls == Byte.class) {
					array[index] = (T) Byte.valueOf((byte) jsonArray
							.getInt(index));
				} else if (ele_cls == Date.class
						|| ele_cls == java.sql.Date.class
						|| ele_cls == Time.class
						|| ele_cls == Timestamp.class) {
					// Unlike the keyed date branch, 0 here is not turned into null: it becomes the
					// epoch instant.
					long eleVal = jsonArray.getLong(index);
					if (ele_cls == Date.class) {
						array[index] = (T) new Date(eleVal);
					} else if (ele_cls == java.sql.Date.class) {
						array[index] = (T) new java.sql.Date(eleVal);
					} else if (ele_cls == Time.class) {
						array[index] = (T) new Time(eleVal);
					} else if (ele_cls == Timestamp.class) {
						array[index] = (T) new Timestamp(eleVal);
					}
				} else if (ele_cls == Map.class) {
					array[index] = (T) adaptMap(jsonArray
							.getJSONObject(index));
				} else {
					// Unknown element types are treated as beans and need a no-arg constructor,
					// with each element parsed as a JSONObject.
					array[index] = ele_cls.newInstance();
					adaptBeanfFromJsonObj(jsonArray.getJSONObject(index),
							array[index]);
				}
			}
		} catch (Exception e) {
			StringBuffer error = new StringBuffer()
					.append("Get index [")
					.append(index)
					.append("] from JSONArray failred.\n")
					.append("Error info:\n")
					.append("Collection element type is [")
					.append(ele_cls == null ? "null" : ele_cls.getName())
					.append("];\n")
					.append("Target index value is:\n")
					.append("[")
					.append(jsonArray.getString(index))
					.append("]");
			LogUtil.e(e, error.toString());
			throw e;
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	private static final <T> Collection<T> adaptCollection(JSONArray jsonArray, Class<?> coll_class, Class<T> ele_cls) throws Exception {

		if (jsonArray == null || jsonArray.length() == 0)
			return null;

		Collection<T> collection;

		// Any coll_class other than List gives a HashSet.
		if (coll_class == List.class) {
			collection = new ArrayList<T>();
		} else {
			collection = new HashSet<T>();
		}

		int index = 0;
		try {
			for (index = 0; index < jsonArray.length(); index++) {
				if (ele_cls == String.class) {
					String eleValStr = jsonArray.getString(index);
					if (eleValStr == null || eleValStr.equals("") || eleValStr.equalsIgnoreCase("null"))
						eleValStr = null;
					collection.add((T) eleValStr);
				} else if (ele_cls == int.class || ele_cls == Integer.class) {

					collection.add((T) Integer.valueOf(jsonArray.getInt(index)));
				} else if (ele_cls == boolean.class || ele_cls == Boolean.class) {
					boolean eleValBoolean = false;
					try {
						eleValBoolean = jsonArray.getBoolean(index);
					} catch (Exception e) {/*do nothing*/}
					try {
						// 兼容以整数1表示true的布尔值
						if (!eleValBoolean) {
							int boolInt = jsonArray.getInt(index);
							if (boolInt == 1) {
								eleValBoolean = true;
							} else {
								eleValBoolean = false;
							}
						}
					} catch (Exception e) {
						eleValBoolean = false;
					}
					collection.add((T) Boolean.valueOf(eleValBoolean));
				} else if (ele_cls == long.class || ele_cls == Long.class) {

					collection.add((T) Long.valueOf(jsonArray
							.getLong(index)));
				} else if (ele_cls == float.class || ele_cls == Float.class) {

					collection.add((T) Float.valueOf((float) jsonArray
							.getDouble(index)));
				} else if (ele_cls == double.class || ele_cls == Double.class) {

					collection.add((T) Double.valueOf(jsonArray
							.getDouble(index)));
				} else if (ele_cls == char.class || ele_cls == Character.class) {

					String eleValStr = jsonArray.getString(index);
					// An empty string adds a null element, keeping positions in a list in step
					// with the JSON array.
					if (eleValStr == null || eleValStr.equals("")) {
						collection.add(null);
					} else {
						collection.add((T) (Object) Character.valueOf(eleValStr
								.charAt(0)));
					}
				} else if (ele_cls == short.class || ele_cls == Short.class) {
					collection.add((T) Short.valueOf((short) jsonArray
							.getInt(index)));
				} else if (ele_cls == byte.class || ele_cls == Byte.class) {

					collection.add((T) Byte.valueOf((byte) jsonArray
							.getInt(index)));
				} else if (ele_cls == Date.class
						|| ele_cls == java.sql.Date.class
						|| ele_cls == Time.class
						|| ele_cls == Timestamp.class) {
					long eleVal = jsonArray.getLong(index);
					if (ele_cls == Date.class) {
						collection.add((T) new Date(eleVal));
					} else if (ele_cls == java.sql.Date.class) {
						collection.add((T) new java.sql.Date(eleVal));
					} else if (ele_cls == Time.class) {
						collection.add((T) new Time(eleVal));
					} else if (ele_cls == Timestamp.class) {
						collection.add((T) new Timestamp(eleVal));
					}
				} else if (ele_cls == Map.class) {
					collection.add((T) adaptMap(jsonArray
							.getJSONObject(index)));
				} else {
					// Bean elements are created by the element class's no-arg constructor and
					// filled field by field from each JSONObject.
					T t = ele_cls.newInstance();
					adaptBeanfFromJsonObj(jsonArray.getJSONObject(index), t);
					collection.add(t);
				}
			}
		} catch (Exception e) {
			StringBuffer error = new StringBuffer()
					.append("Get index [")
					.append(index)
					.append("] from JSONArray failred.\n")
					.append("Error info:\n")
					.append("Collection element type is [")
					.append(ele_cls == null ? "null" : ele_cls.getName())
					.append("];\n")
					.append("Target index value is:\n")
					.append("[")
					.append(jsonArray.getString(index))
					.append("]");
			LogUtil.e(e, error.toString());
			throw e;
		}
		return collection;
	}
}
