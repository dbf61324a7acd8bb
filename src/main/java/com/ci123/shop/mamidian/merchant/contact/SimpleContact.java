/*
 * Mutable holder for one contact row: index letter, name, spelling of the name, phone number and a
 * selection flag. Each field sits behind a plain getter and setter that stores values as given,
 * without checks.
 */
package com.ci123.shop.mamidian.merchant.contact;

/**
 * 联系人：索引字母、姓名、姓名拼音、号码、是否选中
 */
public class SimpleContact {
    private String index;
    private String name;
    private String nameSpell;
    private String phoneNum;
    /**
     * False for a new contact until setChosen(true) is called.
     */
    private boolean chosen;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
