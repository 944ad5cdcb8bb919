/*
 * Shows the device contacts as name and number rows, filtered by a search box. The contact data
 * belongs to MainActivity: its loader cursor and its contact list. This fragment fills that list
 * once from the cursor and then reads it on every redraw. Redraws come from the search text, from
 * MainActivity's ConnectionObserver callback when a load ends, and from a local update broadcast
 * that reloads the contacts first. The fragment registers itself as MainActivity's observer when
 * its view is created.
 */
package com.caldevan.ks.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.MainActivity;
import com.caldevan.ks.interfaces.ConnectionObserver;
import com.caldevan.ks.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Contacts tab: the contacts from MainActivity's loader cursor, each with its first phone
 * number, filtered by the search field.
 */
public class ContactsFragment extends Fragment implements ConnectionObserver {
    /**
     * Static, so other classes can read the search text; it always points at the field of the most
     * recently created view.
     */
    public static EditText searchField;
    /**
     * Backs the adapter; showContacts clears and refills it in place.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cursor is reloaded before the redraw; the list itself is rebuilt from the cursor
            // only when MainActivity has emptied it.
            MainActivity.getInstance().loadContacts();
            showContacts();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contacts, container, false);
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "number"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) v.findViewById(R.id.contacts_list)).setAdapter(adapter);
        searchField = (EditText) v.findViewById(R.id.contacts_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rescans the whole contact list.
                showContacts();
            }
        });
        MainActivity.getInstance().setObserver(this);
        // A load starts only when MainActivity has no cursor yet. The first showContacts may then
        // find nothing, and the callback for the finished load draws the rows.
        if (MainActivity.getInstance().getContactCursor() == null) {
            MainActivity.getInstance().loadContacts();
        }
        showContacts();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter("com.caldevan.ContactsActivity.REQUEST_UPDATE"));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onContactsLoadChanged(Context context, boolean loading) {
        // Only the end of a load redraws, and only while the view exists, because showContacts
        // needs the search field and the adapter.
        if (!loading && getView() != null) {
            showContacts();
        }
    }

    @Override
    public void onNetworkCheck() {
        // The contacts need no network.
    }

    /**
     * Fills MainActivity's contact list from its cursor when the list is empty, then shows the
     * contacts whose name or number holds the search text.
     */
    private void showContacts() {
        MainActivity activity = MainActivity.getInstance();
        List<Contact> contacts = activity.getContactList();
        Cursor cursor = activity.getContactCursor();
        // The list is built from the cursor only while it is empty, so later calls reuse it; a
        // null or closed cursor is skipped.
        if (contacts != null && contacts.isEmpty() && cursor != null && !cursor.isClosed()) {
            // Starting with moveToFirst reads from the first row even if earlier code has already
            // moved the cursor.
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Each contact costs one more phone query, so 200 contacts mean 200 queries during
                // this call.
                contacts.add(new Contact(name, firstNumber(id)));
            }
        }
        // The search text is lowercased for the name match, while numbers are checked against the
        // same text as typed; a search for "55" finds names holding 55 and numbers such as 0155.
        String search = searchField.getText().toString().trim().toLowerCase();
        rows.clear();
        if (contacts != null) {
            for (Contact contact : contacts) {
                if (contact.getName().toLowerCase().contains(search) || contact.getNumber().contains(search)) {
                    Map<String, String> row = new HashMap<>();
                    row.put("name", contact.getName());
                    row.put("number", contact.getNumber());
                    rows.add(row);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the contact's first phone number, or an empty string when the contact has none.
     */
    private String firstNumber(String contactId) {
        try (Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            // With no sort order given, a contact with several numbers shows whichever one the
            // provider returns first.
            return phones != null && phones.moveToFirst() ? phones.getString(0) : "";
        }
    }
}
