/*
 * A tag node holding its id, name, first- and second-level codes, ordering values and selection
 * state, with an optional list of child ChannelItem objects that turns items into a tree. All
 * state is plain fields set through setters.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 标签实体类
 */
public class ChannelItem implements Serializable {

    private static final long serialVersionUID = -6465237897027410019L;

    /**
     * 标签名实体类Id
     */
    private Integer id;

    /*推荐大分类一级分类标签*/
    private String oneCode;

    /*推荐大分类二级分类标签*/
    private String childCode;

    /**
     * 标签名称
     */
    private String name;

    /**
     * A separate selection value from isSelected below, and nothing keeps the two in step.
     */
    private Integer selected;

    private String onename;

    private String upstyle;

    private String gbselect;
    /**
     * 排序
     */
    private Integer orderId;

    /**
     * Primitive, so an unset sort reads as 0, while an unset orderId reads as null.
     */
    private int sort;

    private boolean isSelected;

    /**
     * Children of the same type. The field is null until set, and the setter keeps the list it is
     * given, so later changes to that list show here.
     */
    private ArrayList<ChannelItem> channelItems;

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Overloaded with setSelected(Integer): setSelected(true) writes isSelected, while
     * setSelected(1) boxes to Integer and writes selected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setChannelItems(ArrayList<ChannelItem> channelItems) {
        this.channelItems = channelItems;
    }

    public ArrayList<ChannelItem> getChannelItems() {
        return channelItems;
    }

    public void setGbselect(String gbselect) {
        this.gbselect = gbselect;
    }

    public String getGbselect() {
        return gbselect;
    }

    public void setUpstyle(String upstyle) {
        this.upstyle = upstyle;
    }

    public String getUpstyle() {
        return upstyle;
    }

    public String getOnename() {
        return onename;
    }

    public void setOnename(String onename) {
        this.onename = onename;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public String getOneCode() {
        return oneCode;
    }

    public void setOneCode(String oneCode) {
        this.oneCode = oneCode;
    }

    public String getChildCode() {
        return childCode;
    }

    public void setChildCode(String childCode) {
        this.childCode = childCode;
    }

    @Override
    public String toString() {
        // Includes channelItems, whose list printing calls each child's toString in turn, so a
        // nested tree prints in full.
        return "ChannelItem{" +
                "id=" + id +
                ", oneCode='" + oneCode + '\'' +
                ", childCode='" + childCode + '\'' +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                ", onename='" + onename + '\'' +
                ", upstyle='" + upstyle + '\'' +
                ", gbselect='" + gbselect + '\'' +
                ", orderId=" + orderId +
                ", sort=" + sort +
                ", isSelected=" + isSelected +
                ", channelItems=" + channelItems +
                '}';
    }
}
