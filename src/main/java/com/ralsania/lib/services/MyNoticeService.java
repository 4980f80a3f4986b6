/*
 * Loads notice entries in two ways, by start offset or by a sinceTime timestamp. Both deliver a
 * list of MyNoticeBean, each holding three lists of Notice entries next to its own name, counts
 * and status fields.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.services.result.ServiceResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface MyNoticeService {
    @GET("/announce/notice/getAnnounceNotice")
    void more(@Query("start")int start,ServiceResult<List<MyNoticeBean>> serviceResult);

    @GET("/announce/notice/list")
    void moreList(@Query("sinceTime")long sinceTime,ServiceResult<List<MyNoticeBean>> serviceResult);

    /**
     * Serializable here and on Notice, so a whole bean, nested lists included, can go through Java
     * serialization.
     */
    class MyNoticeBean implements Serializable{
        /**
         * These start as empty lists, so a bean built without these keys holds empty lists rather
         * than null.
         */
        public List<Notice> bm = new ArrayList<>();
        public List<Notice> cx = new ArrayList<>();
        public List<Notice> cy = new ArrayList<>();
        public String name;
        public String pic;
        public int num;
        public int aId;
        public int type;
        public int status;
        public int myStatus;
        public long time;
    }

    class Notice implements Serializable{
        public String name;
        public String pic;
        public int num;
        public int uId;
    }

    /**
     * CYBean, BMBean and CXBean add no fields and have the same shape as Notice.
     */
    class CYBean extends Notice{

    }

    class BMBean extends Notice{

    }

    class CXBean extends Notice{

    }
}
