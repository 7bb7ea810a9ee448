package com.zenroria.newagency.json;

/**
 * 请求回调，将json转换为指定的文档格式
 * 
 *
 */
public interface JsonDataSynHandler<T> {

	/**
	 * 提供返回结果
	 */
	public abstract T offerResult(final String content);
}
