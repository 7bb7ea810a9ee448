/*
 * Turns a raw response string into a JsonMessage by delegating to JsonMessageFactory.bulidMessage,
 * with offerResult as the entry point.
 */
package com.zenroria.newagency.json;

/**
 * 请求回调，将json转换为指定的文档格式
 * 
 */
public class JsonDataSyn implements JsonDataSynHandler<Object> {
	

	/**
	 *解析Json字符串
	 */
	private JsonMessage parseJsonToObjectList(final String content) {
		
		return JsonMessageFactory.bulidMessage(content);
	}
	
	
	/**
	 * 提供返回结果,通过此方法返回
	 */
	@Override
	public JsonMessage offerResult(final String content) {
		
		return parseJsonToObjectList(content);
	}

}
