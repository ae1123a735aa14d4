/*
 * One stored recording as getRecords returns it, with date in milliseconds since the epoch.
 */
package com.telrovik.calls.adapter;

/** A recorded call; name is null without a contact. */
public class ContactInfo {
	public final String number;
	public final String name;
	public final long date;

	public ContactInfo(String number, String name, long date) {
		this.number = number;
		this.name = name;
		this.date = date;
	}
}
