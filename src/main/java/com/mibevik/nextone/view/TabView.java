/*
 * Declares int constants numbering tab items 1, 6, 7, 8 and 9.
 */
package com.mibevik.nextone.view;

public interface TabView {
	int TAB_ITEM01_NUM = 1;
	int TAB_ITEM06_NUM = 6;
	int TAB_ITEM07_NUM = 7;
	int TAB_ITEM08_NUM = 8;
	int TAB_ITEM09_NUM = 9;
}
