/*
 * Feeds a PinnedHeaderListView with contacts grouped into titled sections, and opens a detail
 * screen when a row is tapped. The caller builds the section lists: sectionTitles holds each title
 * in display order and sectionOffsets the row where that section begins. Both are read at call
 * time, so the caller must keep them in step with the contact list. getView reuses a row's
 * ContactViewHolder through the view tag and binds it to the position. onScroll passes the first
 * visible row to the list, which then calls back getPinnedHeaderState and configurePinnedHeader to
 * place the floating header.
 */
package com.garsania.functions.message.contacts.list;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.functions.message.contacts.ContactsActivity;
import com.garsania.functions.message.contacts.ContactsDetailsActivity;

import java.util.Arrays;
import java.util.List;

public class ContactsAdapter extends SearchableContactAdapter implements AbsListView.OnScrollListener,
        SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * When true, rows show no inline section header and the pinned header stays hidden.
     */
    private boolean searchMode;
    private ContactsActivity activity;
    private int lastPinnedSection = -1;
    private List<String> sectionTitles;
    private List<Integer> sectionOffsets;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    /**
     * The title and offset lists are kept by reference, so later changes the caller makes to them
     * show up in the next lookup.
     */
    public ContactsAdapter(ContactsActivity activity, List<ContactItem> contacts,
                           List<String> sectionTitles, List<Integer> sectionOffsets) {
        super(contacts);
        this.sectionTitles = sectionTitles;
        this.sectionOffsets = sectionOffsets;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    public ContactItem getContact(int index) {
        return contacts.get(index);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A new holder inflates its own row and stores itself as the row's tag, which the else
        // branch reads back on reuse.
        if (convertView == null) {
            holder = new ContactViewHolder();
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return holder.itemView;
    }

    /**
     * Caches the row's child views and remembers which position it is bound to, so a tap opens the
     * contact now shown in that row.
     */
    public class ContactViewHolder implements View.OnClickListener {
        View itemView;
        LinearLayout headerLayout;
        TextView headerTitle;
        TextView nameText;
        TextView summaryText;
        ImageView avatar;
        int position;

        public ContactViewHolder() {
            itemView = inflater.inflate(R.layout.item_content_list, null);
            itemView.setTag(this);
            itemView.findViewById(R.id.rippleview).setOnClickListener(this);
            headerLayout = (LinearLayout) itemView
                    .findViewById(R.id.content_item_header_parent);
            headerTitle = (TextView) itemView
                    .findViewById(R.id.content_item_header_title);
            nameText = (TextView) itemView.findViewById(R.id.content_item_header_text);
            summaryText = (TextView) itemView
                    .findViewById(R.id.content_item_header_summury);
            avatar = (ImageView) itemView.findViewById(R.id.content_item_header_img);
        }

        public void bind(int pos) {
            this.position = pos;
            int section = getSectionForPosition(pos);
            ContactItem currentContact = getContact(pos);
            // A row shows its section title only when it is the first row of that section, found
            // by comparing the position with the section's start offset.
            if (getPositionForSection(section) == pos && !searchMode) {
                headerLayout.setVisibility(View.VISIBLE);
                headerTitle.setText(sectionTitles.get(section));
            } else {
                headerLayout.setVisibility(View.GONE);
            }
            nameText.setText(currentContact.getName());
            // Joins the class-leader label and the subject with "/" and then drops the trailing
            // slash, so a leader with subject "Math" ends as the label, "/", "Math". With neither
            // part, a fixed placeholder label is shown.
            String summury = "";
            if (currentContact.classLeaderFlag == 1) {
                summury += "班主任/";
            }
            if (currentContact.subject != null && !"".equals(currentContact.subject)) {
                summury += currentContact.subject + "/";
            }
            if (summury.length() < 1) {
                summury += "昵称";
            } else {
                summury = summury.substring(0, summury.length() - 1);
            }
            summaryText.setText(summury.trim());
            if (currentContact.role == 3) {
                avatar.setImageResource(R.drawable.jztx);
            } else if (currentContact.role == 2) {
                avatar.setImageResource(R.drawable.lstx);
            }
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, ContactsDetailsActivity.class);
            intent.putExtra("contact_id", getContact(position).contactId);
            intent.putExtra("role", getContact(position).role);
            intent.putExtra("realname", getContact(position).getName());
            // Passes the summary exactly as displayed rather than a value rebuilt from the
            // contact.
            intent.putExtra("idname", summaryText.getText().toString());
            intent.putExtra("mobile", getContact(position).mobile);
            intent.putExtra("school", getContact(position).school);
            activity.startActivity(intent);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sectionTitles.size()) {
            return -1;
        }
        return sectionOffsets.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        // The offsets ascend, so a miss returns -(insertion point) - 1, and -index - 2 turns that
        // into the section starting just before position: offsets [0, 3, 7] and position 5 give
        // -3, then 1.
        int index = Arrays.binarySearch(sectionOffsets.toArray(), Integer.valueOf(position));
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0, which hides the header, in search mode or for a negative position.
        if (searchMode || position < 0 || lastPinnedSection != -1 && lastPinnedSection == position) {
            return 0;
        }
        lastPinnedSection = -1;
        // Start of the following section, or -1 when position lies in the last one.
        int sectionStart = getPositionForSection(getSectionForPosition(position) + 1);
        // The last row of a section reports 2 so the list pushes the header up as the next title
        // arrives: with offsets [0, 3, 7], positions 2 and 6 give 2 and every other row gives 1.
        if (sectionStart != -1 && position == sectionStart - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        if (section != -1) {
            String title = (String) getSections()[section];
            ((TextView) header.findViewById(R.id.content_item_header_title)).setText(title);
        }
    }

}
