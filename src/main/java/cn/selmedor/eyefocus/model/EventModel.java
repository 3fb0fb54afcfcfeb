/*
 * Holds one event record as plain mutable state: an id, a completion flag, a sort position, a
 * phone string, a name, three long time values and a theme string. An instance is built either in
 * one call through the full constructor or empty and then filled through the setters; nothing is
 * checked or derived, so each getter returns exactly what was last stored.
 */
package cn.selmedor.eyefocus.model;

public class EventModel {
    /**
     * Boxed Long, so it stays null on an instance from the no-argument constructor until setId is
     * called, while the primitive fields start at 0 or false.
     */
    private Long id;
    private boolean isComplete;
    private int sortId;
    private String phone;
    private String eventName;
    private long createTime;
    private long eventTime;
    private long happenTime;
    private String theme;

    public long getCreateTime() {
        return this.createTime;
    }

    public String getEventName() {
        return this.eventName;
    }

    public long getEventTime() {
        return this.eventTime;
    }

    public long getHappenTime() {
        return this.happenTime;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getIsComplete() {
        return this.isComplete;
    }

    public String getPhone() {
        return this.phone;
    }

    public int getSortId() {
        return this.sortId;
    }

    public String getTheme() {
        return this.theme;
    }

    /**
     * Arguments are assigned in field order; createTime, eventTime and happenTime are three
     * adjacent longs, so passing them in the wrong order still compiles.
     */
    public EventModel(Long id, boolean isComplete, int sortId, String phone, String eventName, long createTime, long eventTime, long happenTime, String theme) {
        this.id = id;
        this.isComplete = isComplete;
        this.sortId = sortId;
        this.phone = phone;
        this.eventName = eventName;
        this.createTime = createTime;
        this.eventTime = eventTime;
        this.happenTime = happenTime;
        this.theme = theme;
    }

    public EventModel() {
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }


    public void setId(Long id) {
        this.id = id;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

}
