/*
 * Contract for data objects that fill their own fields from a JSON string.
 */
package com.draratix.android.sdk.api.data;

public interface FromJson
{
	public void inflate(String json);
}
