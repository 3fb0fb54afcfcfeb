/*
 * Holds one user's profile and display settings as plain mutable state: a phone string, a display
 * background, a head and a name for each of two people, a start time, a sort type, a completion
 * flag, a long isTop value and a list of background strings. Values arrive through the
 * twelve-argument constructor or through the setters after the empty constructor, and every getter
 * returns the stored value unchanged.
 */
package cn.selmedor.eyefocus.model;

import java.util.List;

public class UserModel {
    private Long id;
    private String phone;
    private String displayBg;
    private String headMan;
    private String nameMan;
    private String headGirl;
    private String nameGirl;
    private long startTime;
    private String sortType;
    private boolean isComplete;
    /**
     * Although named like a flag, isTop is a long, so it can hold any long value rather than two
     * states; it is 0 until set.
     */
    private long isTop;
    /**
     * The list is stored and returned by reference, not copied, so changing the list passed to the
     * constructor or setBgList, or the one got back from getBgList, changes this model's list too.
     */
    private List<String> bgList;

    public List<String> getBgList() {
        return bgList;
    }

    public void setBgList(List<String> bgList) {
        this.bgList = bgList;
    }

    /**
     * displayBg, headMan, nameMan, headGirl and nameGirl are consecutive String parameters, so a
     * swapped pair still compiles and lands in the wrong field.
     */
    public UserModel(Long id, String phone, String displayBg, String headMan, String nameMan, String headGirl, String nameGirl, long startTime, String sortType, boolean isComplete, long isTop, List<String> bgList) {
        this.id = id;
        this.phone = phone;
        this.displayBg = displayBg;
        this.headMan = headMan;
        this.nameMan = nameMan;
        this.headGirl = headGirl;
        this.nameGirl = nameGirl;
        this.startTime = startTime;
        this.sortType = sortType;
        this.isComplete = isComplete;
        this.isTop = isTop;
        this.bgList = bgList;
    }

    public String getDisplayBg() {
        return displayBg;
    }

    public void setDisplayBg(String displayBg) {
        this.displayBg = displayBg;
    }

    public String getHeadGirl() {
        return headGirl;
    }

    public void setHeadGirl(String headGirl) {
        this.headGirl = headGirl;
    }

    public String getHeadMan() {
        return headMan;
    }

    public void setHeadMan(String headMan) {
        this.headMan = headMan;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getIsComplete() {
        return this.isComplete;
    }

    public long getIsTop() {
        return this.isTop;
    }

    public String getNameGirl() {
        return this.nameGirl;
    }

    public String getNameMan() {
        return this.nameMan;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getSortType() {
        return this.sortType;
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * Leaves every reference field, bgList included, null, startTime and isTop at 0 and isComplete
     * false.
     */
    public UserModel() {
    }




    public void setId(Long id) {
        this.id = id;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setIsTop(long isTop) {
        this.isTop = isTop;
    }

    public void setNameGirl(String nameGirl) {
        this.nameGirl = nameGirl;
    }

    public void setNameMan(String nameMan) {
        this.nameMan = nameMan;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


}
