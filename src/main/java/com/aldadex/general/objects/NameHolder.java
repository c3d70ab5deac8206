/*
 * Keeps a person's id and three display flags, and reads the id from the same no_id key as
 * NameObject.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class NameHolder extends PlistObject implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int id;
	private boolean showInCell;
	private boolean guestSpeaker;
	private boolean favorited;
	
	public NameHolder(int id, boolean showInCell, boolean guestSpeaker, boolean favorited) {
		this.id = id;
		this.showInCell = showInCell;
		this.guestSpeaker = guestSpeaker;
		this.favorited = favorited;
	}

	/**
	 * Copies all four fields from another holder.
	 */
	public NameHolder(NameHolder nh) {
		this.id = nh.id;
		this.showInCell = nh.showInCell;
		this.guestSpeaker = nh.guestSpeaker;
		this.favorited = nh.favorited;
	}

	/**
	 * Only id, showInCell and guestSpeaker come from the dictionary, and favorited keeps its
	 * default of false.
	 */
	public NameHolder(NSDictionary dic) {
		setId(getIntegerFromDic("no_id", dic));
		setShowInCell(getBooleanFromDic("showInCell", dic));
		setGuestSpeaker(getBooleanFromDic("guestSpeaker", dic));
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getShowInCell() {
		return showInCell;
	}

	public void setShowInCell(boolean showInCell) {
		this.showInCell = showInCell;
	}

	public boolean isGuestSpeaker() {
		return guestSpeaker;
	}
	
	public void setGuestSpeaker( boolean guestSpeaker) {
		this.guestSpeaker = guestSpeaker;
	}
	
	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	/**
	 * Compares the id alone and ignores the flags, so a favorited holder and an unfavorited one,
	 * both with id 5, are equal.
	 */
	@Override
	public boolean equals(Object o) {
		NameHolder nh = (NameHolder) o;
		return id == nh.id;
	}
	
}
