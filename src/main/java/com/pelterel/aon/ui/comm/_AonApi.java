package com.pelterel.aon.ui.comm;

public abstract class _AonApi {

	public String url;
	public boolean isPost;
	public ApiType apiType;
	public String code;
	public String category;

	public static String domain;

	/**
	 * Each instance keeps its own URL, method, type, code and category.
	 */
	public _AonApi(String url, boolean isPost, ApiType apiType, String code, String category) {
		this.url = url;
		this.isPost = isPost;
		this.apiType = apiType;
		this.code = code;
		this.category = category;
	}

	public enum ApiType {
		Url, Api
	}
}
