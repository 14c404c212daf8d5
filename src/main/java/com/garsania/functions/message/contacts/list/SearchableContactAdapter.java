/*
 * Filters an adapter's contact list in place by a typed prefix. A contact matches if the prefix
 * starts its pinyin or its name, either as a whole or in any space-separated word. The first
 * filterData call copies contacts into allContacts, and every later call starts from that copy, so
 * an empty prefix restores the list as it stood at that first call.
 */
package com.garsania.functions.message.contacts.list;

import android.widget.BaseAdapter;

import com.garsania.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SearchableContactAdapter extends BaseAdapter {
    protected List<ContactItem> contacts;
    /**
     * Unfiltered copy, taken once on the first filterData call and never refreshed afterwards.
     */
    private ArrayList<ContactItem> allContacts;
    /**
     * Guards the creation and copying of allContacts.
     */
    private final Object lock = new Object();

    public SearchableContactAdapter(List<ContactItem> contacts) {
        this.contacts = contacts;
    }

    protected void filterData(CharSequence prefix) {
        ArrayList<ContactItem> sourceData = new ArrayList<>();
        if (allContacts == null) {
            synchronized (lock) {
                allContacts = new ArrayList<>(contacts);
            }
        }
        // A null or empty prefix restores the full copy.
        if (prefix == null || prefix.length() == 0) {
            synchronized (lock) {
                sourceData = new ArrayList<ContactItem>(
                        allContacts);
            }
        } else {

            // Only the pinyin comparison is case-insensitive; the raw-name comparison below uses
            // the prefix as typed.
            String theFilter = prefix.toString().toLowerCase(Locale.getDefault());
            ArrayList<ContactItem> allValues;
            synchronized (lock) {
                allValues = new ArrayList<ContactItem>(
                        allContacts);
            }

            final int count = allValues.size();
            sourceData = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                final ContactItem value = allValues.get(index);
                // A name whose pinyin is "zhang san" matches "zh" as a whole and "san" through the
                // word split.
                final String valueText = PinyinUtil.toPinyin(value.getName()).toLowerCase(Locale.getDefault());

                // First match against the whole, non-splitted value
                if (valueText.startsWith(theFilter)) {
                    sourceData.add(value);
                } else {
                    final String[] words = valueText.split(" ");

                    for (String word : words) {
                        if (word.startsWith(theFilter)) {
                            sourceData.add(value);
                            break;
                        }
                    }
                }
                // Skip the name match when the pinyin already matched
                if (!sourceData.isEmpty() && sourceData.get(sourceData.size() - 1) == value) {
                    // A contact already added through its pinyin is not tested against its raw
                    // name, so it is never added twice.
                    continue;
                }
                final String nameText = value.getName();
                // Matching the raw name lets prefixes typed in the name's own characters match,
                // not just pinyin.
                if (nameText.startsWith(prefix.toString())) {
                    sourceData.add(value);
                } else {
                    final String[] words = nameText.split(" ");

                    for (String word : words) {
                        if (word.startsWith(prefix.toString())) {
                            sourceData.add(value);
                            break;
                        }
                    }
                }
            }

        }
        // The shared list is refilled in place, so its owner sees the filtered rows without
        // swapping references.
        contacts.clear();
        contacts.addAll(sourceData);


        // When nothing matches, the adapter reports its data as invalidated instead of changed.
        if (sourceData.size() > 0) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }
}
