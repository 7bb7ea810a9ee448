/*
 * Converts between JSON text and Java objects, using org.json only to parse text and quote
 * strings. On the read side, toMap and toList turn text into nested HashMap and ArrayList values.
 * toBean builds a bean through its no-argument constructor and fills its fields by reflection from
 * the key map that getMap produces. On the write side, toString chooses a writer by runtime class
 * and recurses into lists, maps, arrays and bean fields. parseToBean chains the two by writing a
 * map or list out and parsing it back. Errors are printed and become empty, partial or null
 * results rather than exceptions.
 */
package com.zenroria.newagency.json;

import com.zenroria.newagency.tools.SystemTools;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转换
 * 
 */
public class JsonTool {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss:SSS";

	private static Field[] getFields(Class receiveClass) {
		// Collects the non-static fields of the direct superclass first and then the class's own.
		// Only one superclass level is read, so fields inherited from grandparents are neither
		// filled nor written.
		List<Field> fieldSet = new ArrayList<Field>();
		Class superClass = receiveClass.getSuperclass();
		Field[] tem_field;
		if (superClass != null) {
			tem_field = superClass.getDeclaredFields();
		    for (int j = 0; j < tem_field.length; j++) {
		    	if(!Modifier.isStatic(tem_field[j].getModifiers()))
		    		fieldSet.add(tem_field[j]);
		    }			
		}
		tem_field = receiveClass.getDeclaredFields();
	    for (int j = 0; j < tem_field.length; j++) {
	    	if(!Modifier.isStatic(tem_field[j].getModifiers()))
	    		fieldSet.add(tem_field[j]);
	    }
		return fieldSet.toArray(new Field[0]);
	}

	/**
	 * 将jsonObject转换成map
	 * 
	 */
	private static Map<String, Object> getMap(String jsonStr) {
		JSONObject jsonObj = null;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			jsonObj = new JSONObject(jsonStr);
			Iterator itr = jsonObj.keys();
			while (itr.hasNext()) {
				String key = itr.next().toString();
				Object value = jsonObj.get(key);
				// Underscores are removed before the key is stored, so "NA_me" is stored as "NAME"
				// and matches a bean field named name. Arrays and objects are stored under both
				// the lowercase and uppercase key, but scalars only under uppercase. toBean looks
				// up the uppercase key first for this reason.
				key = key.replaceAll("_", "");
				if (value.getClass().equals(JSONArray.class)) {
					map.put(key.toLowerCase(), JsonTool.toList(value.toString()));
					map.put(key.toUpperCase(), JsonTool.toList(value.toString()));
				} else if (value.getClass().equals(JSONObject.class)) {
					map.put(key.toLowerCase(), JsonTool.toMap(value.toString()));
					map.put(key.toUpperCase(), JsonTool.toMap(value.toString()));
				} else {
					map.put(key.toUpperCase(), value);
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 判断属性是不是简单类型的数据类型
	 * 
	 */
	private static boolean isBaseDataType(Class clazz) throws Exception {
		// Every class listed here, and any primitive, is written directly by getJsonString(Object)
		// instead of having its fields walked by reflection.
		return (clazz.equals(String.class) || clazz.equals(Integer.class)
				|| clazz.equals(Byte.class) || clazz.equals(Long.class)
				|| clazz.equals(Double.class) || clazz.equals(Float.class)
				|| clazz.equals(Character.class) || clazz.equals(Short.class)
				|| clazz.equals(BigDecimal.class)
				|| clazz.equals(BigInteger.class)
				|| clazz.equals(Boolean.class) || clazz.equals(Date.class) || clazz
				.isPrimitive());
	}

	/**
	 * 将Object转换成简单类型的json串
	 * 
	 */
	private static String getJsonString(Object obj) {
		String s = "";
		try {
			// Strings are escaped and quoted by JSONObject.quote. A Date is formatted with
			// DATE_PATTERN and wrapped in quotes without escaping. Anything else, such as 931 or
			// false, is written through toString. A null argument throws inside the try, so the
			// method returns "".
			if (obj.getClass().equals(String.class)) {
				s = JSONObject.quote(String.valueOf(obj));
			} else if (obj.getClass().equals(Date.class)) {
				SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
				String str = formatter.format((Date) obj).toString();
				s = "\"" + str + "\"";
			} else {
				s = obj.toString();
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 将List转换成简单类型的json串
	 * 
	 */
	private static String getJsonString(List<Object> list) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("[");
			for (int k = 0; k < list.size(); k++) {
				Object obj = list.get(k);
				// Null elements are dropped, so [1, "a", null] is written as [1,"a"].
				if (obj != null) {
					if (JsonTool.isBaseDataType(obj.getClass())) {
						buffer.append(getJsonString(obj) + ",");
					} else {
						buffer.append(toString(obj) + ",");
					}
				}

			}
			// Removes the trailing comma. "[" plus one element "1," has length 3, so the comma is
			// removed, while an empty list stays "[" and becomes "[]".
			if (buffer.length() > 2) {
				buffer = buffer.deleteCharAt(buffer.length() - 1);
			}
			buffer.append("]");
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 将拥有简单为属性类型为key value的map转换为json串
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static String getJsonString(Map<Object, Object> map) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			for (Iterator<Map.Entry<Object, Object>> it = map.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<Object, Object> entry = it.next();
				// toString returns null for a null value and for any value it fails to write, so
				// those entries are left out entirely. The value is serialized twice: once for
				// this check and once for the text that is appended.
				if (toString(entry.getValue()) != null) {
					buffer.append(JSONObject.quote(String.valueOf(entry.getKey())) + ":");
					buffer.append(toString(entry.getValue()) + ",");
				}
			}
			if (buffer.length() > 2) {
				buffer = buffer.deleteCharAt(buffer.length() - 1);
			}
			buffer.append("}");
			return buffer.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * 将json对象字符串转换成Map并其中属性为简单类型和复杂类型
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		JSONObject jsonObj = null;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			jsonObj = new JSONObject(json);
			Iterator itr = jsonObj.keys();
			while (itr.hasNext()) {
				String key = itr.next().toString();
				Object value = jsonObj.get(key);
				// Unlike getMap, keys are kept exactly as written. Scalars are stored as their
				// text, so 931 becomes "931" and true becomes "true".
				if (value.getClass().equals(JSONArray.class)) {
					map.put(key, JsonTool.toList(value.toString()));
				} else if (value.getClass().equals(JSONObject.class)) {
					map.put(key, JsonTool.toMap(value.toString()));
				} else {
					map.put(key, value.toString());
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * 将json对象字符串转换成相应的数组
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(String jsonStr, Class<T> receiveClass) {
		JSONArray jsonObj = null;
		List<Object> elements = new ArrayList<Object>();
		try {
			jsonObj = new JSONArray(jsonStr);
			for (int k = 0; k < jsonObj.length(); k++) {
				Object value = jsonObj.get(k);
				// An element is kept only if its runtime class equals receiveClass exactly. With
				// String.class, the sample in main keeps the two strings and drops 81, false, 1,
				// true and the nested object. The array is sized to the kept count, and it is
				// empty if parsing fails at the start.
				if (!value.getClass().equals(JSONObject.class)
						&& !value.getClass().equals(JSONArray.class)
						&& value.getClass().equals(receiveClass)) {
					elements.add(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		T[] tt = (T[]) Array.newInstance(receiveClass, elements.size());
		return elements.toArray(tt);
	}

	/**
	 * 将json列表字符串转换成list并其中属性为简单类型和复杂类型
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> toList(String json) {
		JSONArray jsonObj = null;
		List<Object> list = new ArrayList<Object>();
		try {
			jsonObj = new JSONArray(json);
			for (int k = 0; k < jsonObj.length(); k++) {
				Object value = jsonObj.get(k);
				if (value.getClass().equals(JSONArray.class)) {
					list.add(JsonTool.toList(value.toString()));
				} else if (value.getClass().equals(JSONObject.class)) {
					list.add(toMap(value.toString()));
				} else {
					// Scalars keep the type that org.json gave them, such as Integer or Boolean.
					// toMap does not do this and turns them into strings.
					list.add(jsonObj.get(k));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 将json列表字符串转换成为指定类型的list
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> toList(String json, Class<T> receiveClass) {
		JSONArray jsonObj = null;
		List<T> list = new ArrayList<T>();
		try {
			jsonObj = new JSONArray(json);
			for (int k = 0; k < jsonObj.length(); k++) {
				Object value = jsonObj.get(k);
				// Only object elements become beans, and scalars and nested arrays are skipped.
				// toBean runs twice per element, and the second instance is the one added.
				// Elements that match no field give null and are left out.
				if (value.getClass().equals(JSONObject.class)) {
					if (toBean(value.toString(), receiveClass) != null) {
						list.add(toBean(value.toString(), receiveClass));
					}
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 将json字符串转换成指定的Java bean (并将其中的属性值填入)
	 * 
	 */
	public static <T> T toBean(String jsonStr, Class<T> receiveClass) {
		T t = null;
		try {
			// Requires an accessible no-argument constructor. If it is missing, an exception is
			// thrown and caught, and the method returns null.
			t = receiveClass.newInstance();
			Map<String, Object> map = getMap(jsonStr);
			Field[] fields = getFields(receiveClass);
			Object value;
			Class<?> type;
			boolean isSet = false;

			for (int k = 0; k < fields.length; k++) {

				Field field = fields[k];
				field.setAccessible(true);
				type = field.getType();
				String keyName = field.getName().toUpperCase();
				// If the uppercase lookup finds nothing, the lowercase key is tried, because
				// nested arrays and objects are also stored under lowercase keys.
				value = map.containsKey(keyName) ? map.get(keyName) : null;
				if (value == null) {
					keyName = field.getName().toLowerCase();
					value = map.containsKey(keyName) ? map.get(keyName) : null;
				}
				if (value != null)
					isSet = true;
				// A String field receives String.valueOf(value), so a JSON 1 becomes "1". An
				// Object field receives the raw value. List and Map fields are set only when the
				// value is the exact ArrayList or HashMap that the parser produced.
				if ((type.equals(Object.class) || type.equals(String.class))) {
					if (value != null)
						field.set(t, type.equals(String.class) ? String.valueOf(value) : value);
				} else if ((type.equals(List.class) || type
						.equals(ArrayList.class))) {
					if (value != null
							&& value.getClass().equals(ArrayList.class)) {
						field.set(t, value);
					}
				} else if ((type.equals(Map.class) || type.equals(HashMap.class))) {
					if (value != null && value.getClass().equals(HashMap.class))
						field.set(t, value);
				} else if (SystemTools.checkNull(String.valueOf(value))) {
					String str = String.valueOf(value);
					if (type.equals(int.class) || type.equals(Integer.class))
						field.set(t, Integer.valueOf(str));
					else if (type.equals(long.class) || type.equals(Long.class))
						field.set(t, Long.valueOf(str));
					else if (type.equals(boolean.class) || type.equals(Boolean.class))
						field.set(t, Boolean.valueOf(str));
					else if (type.equals(Date.class))
						field.set(t, new SimpleDateFormat(DATE_PATTERN).parse(str));
				}

			}
			// isSet is true when any field found a key in the map, even if that field was not
			// assigned. A string that shares no key with the class therefore gives null rather
			// than an empty bean.
			if (isSet) {
				return t;
			} else {
				return null;
			}
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 将Map的值注入到指定的Java bean中
	 * 
	 */
	public static <T> T parseToBean(Map<String, Object> map, Class<T> receiveClass) {
		// Writes the map to JSON and parses it back, so map keys are matched to fields by the same
		// uppercase and lowercase lookup used for parsed text.
		String json = JsonTool.toString(map);
		return toBean(json, receiveClass);
	}


	public static <T> List<T> parseToBean(List<Map<String, Object>> list,Class<T> receiveClass) {
		
		// Any list element that toList(json, receiveClass) cannot turn into a bean is missing from
		// the result.
		String json = JsonTool.toString(list);
		return toList(json, receiveClass);
	}

	/**
	 * 将Object 转换成json 串
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static String toString(Object object) {
		try {
			String s = "";
			// The class checks use exact equality, so only ArrayList and HashMap instances use the
			// list and map writers. Other List or Map implementations fall through to the
			// reflective field branch.
			if (object.getClass().equals(List.class)
					|| object.getClass().equals(ArrayList.class)) {
				s = JsonTool.getJsonString((List<Object>) object);
				return s;
			}
			if (object.getClass().equals(Map.class)
					|| object.getClass().equals(HashMap.class)) {
				s = JsonTool.getJsonString((Map<Object, Object>) object);
				return s;
			}
			// A primitive array such as int[] fails the Object[] cast. The catch below then makes
			// the method return null.
			if (object.getClass().isArray()) {
				List<Object> list = Arrays.asList((Object[]) object);
				s = JsonTool.getJsonString(list);
				return s;
			}
			if (JsonTool.isBaseDataType(object.getClass())) {
				return getJsonString(object);
			} else {
				StringBuffer buffer = new StringBuffer();
				buffer.append("{");
				Field[] fields = getFields(object.getClass());
				for (int k = 0; k < fields.length; k++) {
					Field field = fields[k];
					field.setAccessible(true);
					String fieldName = field.getName();
					Object subObject = field.get(object);
					buffer.append("\"" + fieldName + "\":");
					// Null fields are written as [] for lists and arrays, {} for maps, and "" for
					// String and Date, so readers get a value of the expected shape. Any other
					// null field is written as null.
					if (subObject == null) {
						if (field.getType().equals(List.class)
								|| field.getType().equals(ArrayList.class)
								|| field.getType().isArray()) {
							buffer.append("[],");
						} else if (field.getType().equals(Map.class)
								|| field.getType().equals(HashMap.class)) {
							buffer.append("{},");
						} else if (field.getType().equals(String.class) || field.getType().equals(Date.class)) {
							Object obj = field.getType().equals(Date.class) ? ""
									: field.getType().newInstance();
							// Builds an empty String for a String field, or uses "" in place of a
							// Date, and writes it through toString, which gives the quoted text
							// "".
							buffer.append(JsonTool.toString(obj) + ",");
						} else
							buffer.append("null,");
					} else
						buffer.append(JsonTool.toString(subObject) + ",");
				}
				// Drops the trailing comma, so a bean whose only field a holds 1 is written as
				// {"a":1}, and a bean with no fields is written as {}.
				if (buffer.length() > 2)
					buffer = buffer.deleteCharAt(buffer.length() - 1);
				buffer.append("}");
				return buffer.toString();
			}
		} catch (Exception e) {
			// Returning null on any failure, including a null argument, lets getJsonString(Map)
			// omit such entries. In the bean branch above, a null from a nested call is
			// concatenated and appears as the text null.
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 测试json转换
	 * 
	 */
	public static void main(String[] arg) throws JSONException {

		// Runs each conversion on sample text. The list and maps built below are only partly used:
		// only the map m is serialized and printed.
		String json = "{\"name\":\"北京\",\"remark\":\"首都北京\",\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]}";
		JsonTool.toMap(json);
		
		json = "[\"北京\",\"首都北京\",81,false,{\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]},1,true]";
		String[] ss = JsonTool.toArray(json,String.class);
		
		json = "[{\"NA_me\":\"北京\"},{\"remark\":\"首都北京\"},{\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]},1,true]";
		JsonTool.toList(json);
		
		json = "{\"NA_me\":\"北京\",\"remark\":\"首都北京\",\"list\":[\"a\",\"b\",{\"no\":\"S001\"}],\"map\":{\"no\":\"s002\"}}";
		Bean bean = JsonTool.toBean(json ,Bean.class);
		
		json = "[{\"name\":\"北京\"},{\"remark\":\"首都北京\"},{\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]},1,true]";
		JsonTool.toList(json ,Bean.class);
		
		
		String bbbb[] = { "周文", "张三", "李四" };

		List<Object> aaa = new ArrayList<Object>();

		aaa.add(new Integer(1));
		aaa.add("大会");
		aaa.add(new Boolean(false));
		List<String> aa = new ArrayList<String>();
		aa.add("代表");
		aaa.add(aa);
		aaa.add(new Boolean(false));

		Map<String,Object> map = new HashMap<String,Object>();
		map.put("code", 931);
		map.put("city", "兰州");
		map.put("list", aa);

		Map<String,String> m = new HashMap<String,String>();
		m.put("user", "admin");
		m.put("pass", "1234");
		// For this map the output is {"user":"admin","pass":"1234"}, with the pairs in HashMap
		// iteration order.
		String jsonString = JsonTool.toString(m);

		System.out.println("转换后:" + jsonString);
		
		jsonString = "{\"type\":\"SUCCESS\",\"key\":\"0\",\"message\":\"操作成功！\",\"data\":[{\"name\":\"cp\",\"id\":1,\"password\":\"cp\",\"pic\":\"\"}]}";
		JsonMessage message = JsonTool.toBean(jsonString, JsonMessage.class);
	}

}
