/*
 * A UserBrief that also carries an int object key, set and read through its own getter and setter.
 */
package com.fenmetia.tm.data;

public class TodoOwner extends UserBrief {

    private int objKey;

    public int getObjKey() {
        return objKey;
    }

    public void setObjKey(int objKey) {
        this.objKey = objKey;
    }
}
