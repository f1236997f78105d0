/*
 * Holds one history row that LitePal stores through LitePalSupport's save, with the same four text
 * fields as Collection; ids is what the history page hands to VideoActivity as its "id" extra, as
 * MemberTest checks.
 */
package com.lanrilia.gobang.sql;

import org.litepal.crud.LitePalSupport;

/**
 * A watched material; its time is the last visit.
 */
public class History extends LitePalSupport {
    private String ids;
    private String name;
    private String img;
    private String time;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
