/*
 * Holds one page of mail items and a total count as plain settable fields; nothing ties total to
 * the list size.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Mail;

import java.util.ArrayList;

/**
 * A page of announcements, with the total count.
 */
public class MailListRes {
    private int total;
    /**
     * Null until set; getData returns this same list reference.
     */
    private ArrayList<Mail> data;

    public MailListRes() {
    }

    public ArrayList<Mail> getData() {
        return data;
    }

    public void setData(ArrayList<Mail> data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
