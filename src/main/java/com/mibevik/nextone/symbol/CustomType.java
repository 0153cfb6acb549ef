/*
 * Lists the two custom types the app can be set to; DefaultValue starts on ZX.
 */
package com.mibevik.nextone.symbol;

public enum CustomType {
	ZX,
	Lenovo;
}
