/*
 * Plain JUnit checks of JsonTool's conversions between JSON text, maps, lists, arrays and beans,
 * and of the JsonMessage built from a server answer by JsonMessageFactory and by JsonDataSyn.
 * Several results are pinned exactly. A number read into a map comes back as a String, while one
 * read into a list stays an Integer. Null fields of different kinds are written differently.
 * Elements of the wrong type are skipped.
 */
package com.zenroria.newagency.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * JsonTool and the messages built with it, on inputs like those of their main methods.
 */
public class JsonToolTest {

	@Test
	public void toMapAndToListReadNestedJson() {
		Map<String, Object> map = JsonTool.toMap("{\"name\":\"北京\",\"code\":931,\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]}");
		assertEquals("北京", map.get("name"));
		// Inside an object the number 931 comes back as the string "931", while toList below keeps
		// 81 as an Integer.
		assertEquals("931", map.get("code"));
		Map<String, Object> no = new HashMap<String, Object>();
		no.put("no", "S001");
		// Nested objects come back as maps and nested arrays as lists.
		assertEquals(Arrays.asList("a", "b", no), map.get("list"));

		List<Object> list = JsonTool.toList("[\"北京\",81,false,{\"list\":[\"a\"]},[1,true]]");
		assertEquals("北京", list.get(0));
		assertEquals(81, list.get(1));
		assertEquals(false, list.get(2));
		assertEquals(Arrays.asList("a"), ((Map<?, ?>) list.get(3)).get("list"));
		assertEquals(Arrays.asList(1, true), list.get(4));
		// Text that is not JSON gives an empty map, neither null nor an exception.
		assertEquals(new HashMap<String, Object>(), JsonTool.toMap("not json"));
	}

	@Test
	public void toArrayKeepsTheElementsOfTheGivenType() {
		String json = "[\"北京\",\"首都北京\",81,false,{\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]},1,true]";
		assertArrayEquals(new String[] { "北京", "首都北京" }, JsonTool.toArray(json, String.class));
		// toArray keeps only the elements of the requested class. Of the seven elements, two are
		// Strings and two are Integers, and the object and the boolean are dropped.
		assertArrayEquals(new Integer[] { 81, 1 }, JsonTool.toArray(json, Integer.class));
	}

	@Test
	public void toBeanFillsFieldsByNameIgnoringCaseAndUnderscores() {
		// The key NA_me fills the field name, so matching ignores case and underscores.
		Bean bean = JsonTool.toBean("{\"NA_me\":\"北京\",\"remark\":\"首都北京\",\"list\":[\"a\",\"b\"],\"map\":{\"no\":\"s002\"}}", Bean.class);
		assertEquals("北京", bean.name);
		assertEquals(Arrays.asList("a", "b"), bean.list);
		assertEquals("s002", bean.map.get("no"));
		// An object with only a remark key gives null. In the list below that element is dropped
		// along with 1 and true, which leaves 2 of 5 elements.
		assertNull(JsonTool.toBean("{\"remark\":\"首都北京\"}", Bean.class));

		List<Bean> beans = JsonTool.toList("[{\"name\":\"北京\"},{\"remark\":\"首都北京\"},{\"list\":[\"a\"]},1,true]", Bean.class);
		assertEquals(2, beans.size());
		assertEquals("北京", beans.get(0).name);
		assertEquals(Arrays.asList("a"), beans.get(1).list);
		// A JSON number put into a String field becomes its decimal text.
		assertEquals("931", JsonTool.toBean("{\"name\":931}", Bean.class).name);
	}

	@Test
	public void aBeanWithNumberFlagAndDateFieldsReadsBackWhatToStringWrote() throws Exception {
		Bean bean = new Bean();
		bean.age = 3;
		bean.state = true;
		bean.endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2015-01-22 15:30");
		// Round trip: an int, a boolean and a Date written by toString must read back equal
		// through toBean.
		Bean read = JsonTool.toBean(JsonTool.toString(bean), Bean.class);
		assertEquals(3, read.age);
		assertTrue(read.state);
		assertEquals(bean.endDate, read.endDate);
		// startDate is never set. The last check of
		// toStringWritesMapsListsArraysAndBeansThatReadBack shows it written as an empty string,
		// which toBean turns back into null.
		assertNull(read.startDate);
	}

	/**
	 * Has an Integer field and an object field left null, next to a String field with a default
	 * value.
	 */
	static class Member {
		public Integer age;
		public Bean bean;
		public String name = "张代表";
	}

	@Test
	public void nullWrapperAndObjectFieldsAreWrittenAsNull() {
		Map<String, Object> read = JsonTool.toMap(JsonTool.toString(new Member()));
		// A null Integer and a null object field are written so that toMap reads back the text
		// "null". An unset date, by contrast, is written as an empty string.
		assertEquals("null", read.get("age"));
		assertEquals("null", read.get("bean"));
		assertEquals("张代表", read.get("name"));
	}

	@Test
	public void parseToBeanFillsBeansFromMapsAndLists() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "兰州");
		map.put("list", new ArrayList<Object>(Arrays.asList("代表")));
		// The map already holds a List, which parseToBean must carry over into the bean's list
		// field.
		Bean bean = JsonTool.parseToBean(map, Bean.class);
		assertEquals("兰州", bean.name);
		assertEquals(Arrays.asList("代表"), bean.list);

		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		maps.add(map);
		maps.add(new HashMap<String, Object>(JsonTool.toMap("{\"name\":\"天水\"}")));
		List<Bean> beans = JsonTool.parseToBean(maps, Bean.class);
		assertEquals("天水", beans.get(1).name);
	}

	@Test
	public void toStringWritesMapsListsArraysAndBeansThatReadBack() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", 931);
		map.put("city", "兰州");
		// The quote, backslash and newline check that toString escapes them and toMap restores the
		// same text.
		map.put("title", "他说\"好\" C:\\ 第二行\n");
		map.put("list", new ArrayList<Object>(Arrays.asList(1, "大会", false)));
		Map<String, Object> readMap = JsonTool.toMap(JsonTool.toString(map));
		assertEquals("931", readMap.get("code"));
		assertEquals("他说\"好\" C:\\ 第二行\n", readMap.get("title"));
		assertEquals("兰州", readMap.get("city"));
		// A list nested in a map keeps its Integer and Boolean elements, unlike the map's own
		// number, which comes back as the string "931".
		assertEquals(Arrays.asList(1, "大会", false), readMap.get("list"));
		// Exact text: compact, with no spaces, strings quoted, and nested lists written inline.
		assertEquals("[1,\"大会\",false,[\"代表\"]]",
				JsonTool.toString(new ArrayList<Object>(Arrays.asList(1, "大会", false, new ArrayList<Object>(Arrays.asList("代表"))))));
		assertEquals("[\"周文\",\"张三\",\"李四\"]", JsonTool.toString(new String[] { "周文", "张三", "李四" }));

		Bean bean = new Bean();
		bean.name = "北京";
		bean.age = 3;
		Map<String, Object> read = JsonTool.toMap(JsonTool.toString(bean));
		assertEquals("北京", read.get("name"));
		assertEquals("3", read.get("age"));
		// Bean's list, not set here, reads back as an empty list, and its startDate as an empty
		// string.
		assertEquals(new ArrayList<Object>(), read.get("list"));
		assertEquals("", read.get("startDate"));
	}

	@Test
	public void messagesAreBuiltFromTheServersAnswer() {
		// The answer has the form the server sends: type, key, message, and a data array of row
		// objects.
		String answer = "{\"type\":\"SUCCESS\",\"key\":\"0\",\"message\":\"操作成功！\",\"data\":[{\"ID\":\"K001\",\"STATE\":1,\"TITLE\":\"数码类\"},{\"ID\":\"K002\",\"STATE\":1,\"TITLE\":\"家电类\"}]}";
		JsonMessage message = JsonMessageFactory.bulidMessage(answer);
		// The type text SUCCESS is mapped to the constant JsonMessage.SUCCESS.
		assertEquals(JsonMessage.SUCCESS, message.type);
		assertEquals("0", message.key);
		assertEquals("操作成功！", message.message);
		assertEquals("家电类", ((Map<?, ?>) message.data.get(1)).get("TITLE"));
		// offerResult parses the same answer into a message whose rows match the factory's.
		JsonMessage offered = new JsonDataSyn().offerResult(answer);
		assertEquals("数码类", ((Map<?, ?>) offered.data.get(0)).get("TITLE"));
		// getErrorMessage builds a message of type ERROR from the text alone.
		assertEquals(JsonMessage.ERROR, JsonMessageFactory.getErrorMessage("失败").type);
	}
}
