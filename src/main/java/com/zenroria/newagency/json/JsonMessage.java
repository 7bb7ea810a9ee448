/*
 * Holds one server message in public fields: a type that the three constants give values for, a
 * key, a text and an untyped data list.
 */
package com.zenroria.newagency.json;

import java.util.List;

/**
 * 服务器返回的消息
 */
public class JsonMessage {

	public static final String SUCCESS = "SUCCESS";

	public static final String ERROR = "ERROR";

	public static final String WARN = "WARN";

	public String type = null;

	public String key = null;

	public String message = null;

	public List data = null;

	public JsonMessage() {
	}

	public JsonMessage(String type, String key, String message) {
		this.type = type;
		this.key = key;
		this.message = message;
	}
}
