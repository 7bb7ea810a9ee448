/*
 * Creates JsonMessage objects, either by parsing a JSON string through JsonTool.toBean or by
 * handing a type constant, a null key and a text to the JsonMessage constructor. The no-argument
 * success, warning and error variants supply a fixed default text, and the one-argument variants
 * use the caller's text.
 */
package com.zenroria.newagency.json;

import org.json.JSONException;

/**
 * 消息工厂类
 * 
 */
public class JsonMessageFactory {

	
	
	/**
	 * The result is null when the text fails to parse, when JsonMessage has no usable no-argument
	 * constructor, or when none of its fields found a matching key, because JsonTool.toBean
	 * returns null in each of those cases.
	 */
	public static JsonMessage bulidMessage(String jsonString){
		return JsonTool.toBean(jsonString, JsonMessage.class);
	}
	
	/**
	 * 创建MESSAGE
	 */
	public static JsonMessage getMessage(String type, String key,
			String message) {
		return new JsonMessage(type, key, message);
	}

	/**
	 * 成功消息
	 */
	public static JsonMessage getSucessMessage() {
		return new JsonMessage(JsonMessage.SUCCESS, null, "请求成功！");
	}

	public static JsonMessage getSucessMessage(String message) {
		return new JsonMessage(JsonMessage.SUCCESS, null, message);
	}

	/**
	 * 警告消息
	 */
	public static JsonMessage getWarnMessage() {
		return new JsonMessage(JsonMessage.WARN, null, "警告！");
	}

	public static JsonMessage getWarnMessage(String message) {
		return new JsonMessage(JsonMessage.WARN, null, message);
	}

	/**
	 * 错误消息
	 */
	public static JsonMessage getErrorMessage() {
		return new JsonMessage(JsonMessage.ERROR, null, "发生错误！");
	}

	public static JsonMessage getErrorMessage(String message) {
		return new JsonMessage(JsonMessage.ERROR, null, message);
	}
	
	/**
	 * Runs both creation paths once: it parses a sample response that has type, key, message and a
	 * data array, then builds a default error message. Both results are discarded.
	 */
	public static void main(String[] arg) throws JSONException {  
		String jsonString = "{\"type\":\"SUCCESS\",\"key\":\"0\",\"message\":\"操作成功！\",\"data\":[{\"ID\":\"K001\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"数码类\"},{\"ID\":\"K002\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"家电类\"},{\"ID\":\"K003\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"生活类\"},{\"ID\":\"K004\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"娱乐类\"},{\"ID\":\"K006\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"文化类\"},{\"ID\":\"K005\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"虚拟类\"},{\"ID\":\"K007\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"时尚类\"},{\"ID\":\"K008\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"服饰类\"},{\"ID\":\"K009\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"食品类\"},{\"ID\":\"K010\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"户外类\"},{\"ID\":\"K011\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"箱包类\"},{\"ID\":\"K012\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"礼品类\"}]}";
		
		bulidMessage(jsonString);
		
		getErrorMessage();
    }  
}
