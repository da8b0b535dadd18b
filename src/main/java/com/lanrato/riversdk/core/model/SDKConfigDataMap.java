/*
 * A config map whose string lookups, when the result is empty, reload the whole config into the
 * map and read the key once more.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

public class SDKConfigDataMap extends DataMap {
	private static final long serialVersionUID = 1L;

	public SDKConfigDataMap(int capacity) {
		super(capacity);
	}

	public String getStringData(String key) {
		String value = super.getStringData(key);

		if (StringUtils.isEmpty(value)) {
			SdkConfigInitializer.initSdkConfig(this);
			value = super.getStringData(key);
		}

		return value;
	}
}
