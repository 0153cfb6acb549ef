/*
 * Holds app defaults: a fixed device password string and the current custom type, which starts as
 * ZX and can be reassigned.
 */
package com.mibevik.nextone.parameter;

import com.mibevik.nextone.symbol.CustomType;

public class DefaultValue {

	public static final String DEVICE_PASSWORD = "0000";
	public static CustomType CURR_CUSTOM = CustomType.ZX;
	
}
