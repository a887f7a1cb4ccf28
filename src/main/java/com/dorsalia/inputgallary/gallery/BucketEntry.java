/*
 * Holds one gallery bucket (an id, a display name and a thumbnail url) or, through the other
 * constructors, an arbitrary object, plus a flag that the bucket adapter uses to pick a row's view
 * type.
 */
package com.dorsalia.inputgallary.gallery;

public class BucketEntry {

    public int bucketId;
    public String bucketName;
    public String bucketUrl = null;
    Object obj;
    boolean flag;

    public BucketEntry(int bucketId, String bucketName, String url, boolean flag) {
        this.bucketId = bucketId;
        this.bucketName = ensureNotNull(bucketName);
        this.bucketUrl = url;
        this.flag = flag;

    }


    public BucketEntry(Object o, boolean flag) {
        this.obj = o;
        this.flag = flag;
    }

    public BucketEntry(boolean flag) {
        this.flag = flag;

    }

    public static String ensureNotNull(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Equality and hashing use only bucketId, so entries built without an id all have id 0 and
     * compare equal to each other.
     */
    public boolean equals(Object obj) {
        return ((obj instanceof BucketEntry) && (this.bucketId == ((BucketEntry) obj).bucketId));
    }

    public int hashCode() {
        return this.bucketId;
    }

    public boolean getFlag() {
        return this.flag;

    }


    public Object getObj() {
        return this.obj;

    }

}
