package com.bellatix.sayatel;

/**
 * A row of the block list; the same fields and name order as ContactListModel.
 */
public class BlockContactListModel extends ContactListModel {

    public BlockContactListModel(String name, String mobNumber, String id, String checkdata) {
        // All four fields pass to ContactListModel unchanged and in its order.
        super(name, mobNumber, id, checkdata);
    }
}
