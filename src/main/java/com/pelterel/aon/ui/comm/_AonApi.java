package com.pelterel.aon.ui.comm;

public abstract class _AonApi {

	public static String url;
	public static boolean isPost;
	public static ApiType apiType;
	public static String code;
	public static String category;

	public static String domain;

	/**
	 * Each construction overwrites the shared static fields, so they always hold the last
	 * instance's values.
	 */
	public _AonApi(String url, boolean isPost, ApiType apiType, String code, String category) {
		_AonApi.url = url;
		_AonApi.isPost = isPost;
		_AonApi.apiType = apiType;
		_AonApi.code = code;
		_AonApi.category = category;
	}

	public enum ApiType {
		Url, Api
	}
}
