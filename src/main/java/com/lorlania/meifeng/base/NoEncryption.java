/*
 * An IEncryption whose isEncry reports true, yet both hooks return parameters and responses
 * exactly as passed in.
 */
package com.lorlania.meifeng.base;

import com.androidquery.interfaces.IEncryption;

public class NoEncryption implements IEncryption {
	@Override
	public boolean isEncry() {
		return true;
	}

	/*原样返回响应*/
	@Override
	public String parseEncryStr(String res) {
		return res;
	}

	/*原样返回参数*/
	@Override
	public String encryParams(String params) {
		return params;
	}
}
