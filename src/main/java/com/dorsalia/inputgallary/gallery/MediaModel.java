/*
 * Holds one gallery entry, either a media path in url or an arbitrary object, plus a flag that the
 * grid adapter reads to pick its view type.
 */
package com.dorsalia.inputgallary.gallery;

public class MediaModel {
  public  String url=null;
    boolean flag;
    Object obj;
    public MediaModel(Object obj, boolean flag) {
        this.obj = obj;
        this.flag = flag;
    }

    public MediaModel(String str, boolean flag) {
        this.url = str;
        this.flag = flag;
    }

    public MediaModel(boolean flag)
    {
        this.flag=flag;
    }

    public boolean getFlag() {
        return flag;
    }
    public Object getObj() {
        return obj;
    }
}
