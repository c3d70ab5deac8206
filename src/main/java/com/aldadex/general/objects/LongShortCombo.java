/*
 * Pairs a long and a short text and writes them to a plist dictionary under longStr and shortStr.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class LongShortCombo implements Serializable{

	private static final long serialVersionUID = 1L;
	String shortStr;
	String longStr;

	/**
	 * Takes the long text first, while the fields are declared short first.
	 */
	public LongShortCombo(String longStr, String shortStr) {
		this.shortStr = shortStr;
		this.longStr = longStr;
	}

	public LongShortCombo() {
		this.shortStr = "";
		this.longStr = "";
	}

	public String getShortStr() {
		return shortStr;
	}

	public void setShortStr(String shortStr) {
		this.shortStr = shortStr;
	}

	public String getLongStr() {
		return longStr;
	}

	public void setLongStr(String longStr) {
		this.longStr = longStr;
	}

	@Override
	public boolean equals(Object o) {
		LongShortCombo lsc = (LongShortCombo) o;
		return   longStr.equals(lsc.getLongStr()) && shortStr.equals(lsc.getShortStr());
	}
	
	@Override
	public String toString() {
		return getLongStr();
	}

	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		dic.put("longStr", longStr);
		dic.put("shortStr", shortStr);
		return dic;
	}
}
