package com.bellatix.sayatel;

import java.util.Comparator;

/**
 * One contact row: name, mobile number, list id, and Checkdata, the row's mark ("0" plain, "1" has
 * saved messages, "2" blocked).
 */
public class ContactListModel {
    private String name;
    private String mobNumber;
    private String id;
    private String checkdata;

    public ContactListModel(String name, String mobNumber, String id, String checkdata) {
        this.name = name;
        this.mobNumber = mobNumber;
        this.id = id;
        this.checkdata = checkdata;
    }

    public String getName() {
        return name;
    }

    public String getMobNumber() {
        return mobNumber;
    }

    public String getId() {
        return id;
    }

    public String getCheckdata() {
        return checkdata;
    }

    /**
     * Sorts rows by name, ignoring letter case.
     */
    public static Comparator<ContactListModel> Comparator = new Comparator<ContactListModel>() {
        @Override
        public int compare(ContactListModel first, ContactListModel second) {
            // Throws NullPointerException when either name is null. Names equal apart from letter
            // case compare as 0, so their order is whatever the sort keeps for equal elements.
            return first.getName().compareToIgnoreCase(second.getName());
        }
    };
}
