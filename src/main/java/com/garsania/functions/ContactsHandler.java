/*
 * Merges a contacts response into the contact cache stored in PrefsStore under contacts_info. The
 * stored JSON array is read into a map keyed by contact id, each returned item is added with the
 * role this handler was created for, and the merged map is written back as a JSON array. A server
 * item with an id already in the cache replaces the cached entry, so fresh data overrides old
 * data.
 */
package com.garsania.functions;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.garsania.functions.message.contacts.list.ContactItem;
import com.garsania.model.PageInfo;
import com.garsania.util.PrefsStore;

class ContactsHandler extends JsonHttpResponseHandler {
	final MainActivity activity;
	private final int role;
	
	ContactsHandler(MainActivity activity, int role) {
		super();
		this.activity = activity;
		this.role = role;
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);

		try {
			JSONArray items = response.optJSONArray("items");
			// Keyed by id so duplicates collapse; entries without an id all share key 0 and only
			// the last one survives.
			final Map<Integer, PageInfo> entries = new HashMap<Integer, PageInfo>();
			// When the key is absent the merge starts from an empty map.
			if (PrefsStore.prefs.contains("contacts_info")) {
				String oldJsonString = PrefsStore.getString(
						"contacts_info", "{}");
				JSONArray oldJson = new JSONArray(oldJsonString);
				for (int i = 0; i < oldJson.length(); i++) {
					JSONObject object = oldJson.optJSONObject(i);
					PageInfo entry = new PageInfo(); 
					entry.id = object.optInt("id", 0);
					entry.role = object.optInt("role", 0);
					entry.name = object.optString("realname");
					entries.put(entry.id, entry);
				}
			}

			ContactItem contact;
			int len = items.length();
			for (int i = 0; i < len; i++) {
				JSONObject itemObj = items.optJSONObject(i);
				contact = new ContactItem();
				contact.contactId = itemObj.optInt("id", 0);
				// Items carry no role of their own; it comes from the role filter that
				// loadContacts sent with the request.
				contact.role = role;
				contact.setName(itemObj.optString("realname", ""));
				
				PageInfo entry = new PageInfo(); 
				entry.id = contact.contactId;
				entry.role = contact.role;
				entry.name = contact.getName();
				entries.put(entry.id, entry);
			}
			
			JSONArray newJson = new JSONArray();
			// HashMap iteration order is unspecified, so the saved array does not keep the
			// server's order.
			for (PageInfo entry:entries.values()) {
				JSONObject object = new JSONObject();
				object.put("id", entry.id);
				object.put("role", entry.role);
				object.put("realname", entry.name);
				newJson.put(object);
			}
			PrefsStore.saveString("contacts_info", newJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
