/*
 * Holds one contact as loaded from the server and orders contacts by a sort key derived from the
 * name, so that lists can be grouped under index letters.
 */
package com.garsania.functions.message.contacts.list;

import com.garsania.util.PinyinUtil;

import java.util.Locale;

public class ContactItem implements Comparable {
    private String name;
    public int contactId;
    public String createTime;
    public int role;
    public String mobile;
    public int gender;
    public String updateTime;
    public String school;
    public int classLeaderFlag;
    public String subject;
    public String portrait;
    public String createDate;
    /**
     * Only setName assigns this, so an item whose name was never set keeps a null key and compares
     * equal to every other item.
     */
    private String sortKey;
    public boolean selected = false;

    @Override
    public int compareTo(Object another) {
        return compareSortKey((ContactItem) another);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.sortKey = PinyinUtil.firstLetter(name);
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * Keys that start with a letter sort after all others, so the "#" group comes first; otherwise
     * the first characters of the upper-cased keys are subtracted, so "B" against "A" gives 66 -
     * 65 = 1. A null or empty key on either side returns 0.
     */
    public int compareSortKey(ContactItem another) {
        if (sortKey == null || another.sortKey == null) {
            return 0;
        } else {
            if (sortKey.length() < 1 || another.sortKey.length() < 1) {
                return 0;
            }
            String a = sortKey.toUpperCase(Locale.getDefault());
            String b = another.sortKey.toUpperCase(Locale.getDefault());
            if (a.matches("[a-zA-Z].*$") && !b.matches("[a-zA-Z].*$")) {
                return 1;
            } else if (b.matches("[a-zA-Z].*$") && !a.matches("[a-zA-Z].*$")) {
                return -1;
            } else {
                return a.charAt(0) - b.charAt(0);
            }
        }
    }

}
