package com.valrira.childrenarttest.bean;

/**
 * Customer service contact data: a phone number and a WeChat id.
 */
public class CustomContractData {
    private String phone_num;
    private String wx;

    public String getPhone_num() {
        return phone_num;
    }

    public String getWx() {
        return wx;
    }
}
