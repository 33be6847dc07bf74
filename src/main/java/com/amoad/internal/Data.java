/*
 * Holds a read-only type, uid and opt-out flag; the private constructor lets only this class
 * create instances.
 */
package com.amoad.internal;

public class Data {
	private String mType;
	private String mUid;
	private boolean mOptout;

	private Data(String type, String uid, boolean optout) {
		mType = type;
		mUid = uid;
		mOptout = optout;
	}

	public String getType() { return mType; }
	public String getUid() { return mUid; }
	public boolean isOptout() { return mOptout; }
}
