/*
 * Read-only delivery address of four strings with getters and no setters, so its values can only
 * be filled by reflection-based population.
 */
package com.bratetia.xjlisten.mode;

/**
 * 收货地址(/user/getAddress),linkName为空表示没有地址;也作为EventBus事件发出
 */
public class AddressBean {
    private String linkName;
    private String phone;
    private String area;
    private String address;

    public String getLinkName() {
        return linkName;
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }
}
