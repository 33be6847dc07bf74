/*
 * Holds a type, uid and opt-out flag set once through the public constructor and read back through
 * getters, with no setters.
 */
package com.amoad.internal;

public class IdfaData {
    private String mType;
    private String mUid;
    private boolean mOptout;

    public IdfaData(String type, String uid, boolean optout) {
        mType = type;
        mUid = uid;
        mOptout = optout;
    }

    public String getType() { return mType; }
    public String getUid() { return mUid; }
    public boolean isOptout() { return mOptout; }
}
