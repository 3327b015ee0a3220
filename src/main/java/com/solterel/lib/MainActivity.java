/*
 * Logs the given text at info level under tag "test", prefixed with "+++".
 */
package com.solterel.lib;

import android.util.Log;

public class MainActivity {
	//测试
	public static void test(String text)
	{
		Log.i("test","+++"+text);
	}
}
