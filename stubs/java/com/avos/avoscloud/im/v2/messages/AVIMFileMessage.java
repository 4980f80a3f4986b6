// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; a message carrying a file: a local file travels as its file:// url, readable by every client of the process.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVIMFileMessage extends AVIMTypedMessage {

    @AVIMMessageField(name = "_lctext")
    String text;

    @AVIMMessageField(name = "_lcattrs")
    Map<String, Object> attrs;

    /** {"url":..., "objId":..., "metaData":{"size":..., "format":..., ...}} */
    @AVIMMessageField(name = "_lcfile")
    Map<String, Object> file;

    private AVFile avFile;
    private String localFilePath;

    public AVIMFileMessage() {
    }

    public AVIMFileMessage(String localPath) {
        File local = new File(localPath);
        this.localFilePath = localPath;
        Map<String, Object> metaData = new HashMap<String, Object>();
        metaData.put("size", local.length());
        int dot = local.getName().lastIndexOf('.');
        if (dot >= 0) {
            metaData.put("format", local.getName().substring(dot + 1));
        }
        AVFile localFile = new AVFile(local.getName(), "file://" + local.getAbsolutePath(), metaData);
        localFile.setObjectId(UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        setFile(localFile);
    }

    public AVIMFileMessage(AVFile avFile) {
        setFile(avFile);
    }

    private void setFile(AVFile avFile) {
        this.avFile = avFile;
        file = new HashMap<String, Object>();
        file.put("url", avFile.getUrl());
        file.put("objId", avFile.getObjectId());
        file.put("name", avFile.getName());
        file.put("metaData", avFile.getMetaData());
    }

    @SuppressWarnings("unchecked")
    public AVFile getAVFile() {
        if (avFile == null && file != null) {
            Object name = file.get("name");
            Object objId = file.get("objId");
            avFile = new AVFile(name == null ? null : name.toString(), getFileUrl(),
                    (Map<String, Object>) file.get("metaData"));
            avFile.setObjectId(objId == null ? null : objId.toString());
        }
        return avFile;
    }

    public String getFileUrl() {
        Object url = file == null ? null : file.get("url");
        return url == null ? null : url.toString();
    }

    /** The path of the file on this device when this message was made from a local file, else null. */
    public String getLocalFilePath() {
        return localFilePath;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getFileMetaData() {
        return file == null ? null : (Map<String, Object>) file.get("metaData");
    }

    protected void putMetaData(String key, Object value) {
        getAVFile().getMetaData().put(key, value);
        if (file != null) {
            file.put("metaData", getAVFile().getMetaData());
        }
    }

    protected double metaNumber(String key) {
        Map<String, Object> metaData = getFileMetaData();
        Object value = metaData == null ? null : metaData.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
