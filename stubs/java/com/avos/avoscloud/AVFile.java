// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; a file known by its url (file:// for local files shared in the process).
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVFile {
    private String name;
    private String url;
    private String objectId;
    private final Map<String, Object> metaData = new HashMap<String, Object>();

    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
        if (metaData != null) {
            this.metaData.putAll(metaData);
        }
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }
}
