/*
 * Holds one settings row: its label, the text of its current value, whether it can be tapped, and
 * the option strings it offers.
 */
package com.draravex.mk.BlindSetting;

import java.util.List;

public class ListItem {
	
	private boolean selectable = true;
	private String name = "";
	private String select = "";
	/**
	 * Keeps the same list object that was given to setList; stays null for rows never given one,
	 * such as titles.
	 */
	private List<String> supported = null;
	
	public ListItem(String name, String select, boolean selectable) {
		setName(name);
		setSelect(select);
		setSelectable(selectable);
	}
	
	public void setName(String n) {
		name = n;
	}
	
	public String getName() {
		return name;
	}
	
	public void setSelect(String s) {
		select = s;
	}
	
	public String getSelect() {
		return select;
	}
	
	public void setList(List<String> list) {
		supported = list;
	}
	
	public List<String> getList() {
		return supported;
	}

	public void setSelectable(boolean s) {
		selectable = s;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
}
