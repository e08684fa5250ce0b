/*
 * Loads every phone number from the contacts provider once in initData, sorted by display name,
 * into a list that backs an ArrayAdapter. A tap posts that row's ContactModel with the "callback"
 * extra on the default EventBus and closes the screen; the top-left button closes without posting.
 * A contact with several numbers gives one row per number. When the provider returns no cursor or
 * no numbers, the list stays empty and the layout's empty view shows instead.
 */
package com.brinevik.mbank.app.android.activity.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a phone number from the device's contacts (sorted by name). The pick is posted as a
 * ContactClickEvent carrying the "callback" extra, then the screen closes.
 */
public class ContactsActivity extends YTBaseActivity {

    /**
     * The adapter and the click handler share this list; it is filled before the adapter is set
     * and not changed after, so a list position indexes it directly.
     */
    private final List<ContactModel> contacts = new ArrayList<>();
    private ListView lvContacts;
    private String callback;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void initGui() {
        View topBar = findViewById(R.id.topBar);
        resetTopBar(topBar);
        ((TextView) findViewById(R.id.tvTopTextTitle)).setText(R.string.device_contacts_title);
        lvContacts = (ListView) findViewById(R.id.lv_device_contacts);
        lvContacts.setEmptyView(findViewById(R.id.tv_device_contacts_empty));
    }

    @Override
    protected void initData() {
        // May be null when the extra is missing; it is passed on unchanged in the posted event.
        callback = getIntent().getStringExtra("callback");
        loadContacts();
        lvContacts.setAdapter(new ArrayAdapter<ContactModel>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, contacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view first writes the item's toString into text1; both lines are then
                // overwritten with the name and the number.
                View row = super.getView(position, convertView, parent);
                ContactModel c = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(c.name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(c.number);
                return row;
            }
        });
    }

    @Override
    protected void initAction() {
        findViewById(R.id.btnTopLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked row's model and the callback travel together, so whoever handles the
                // event knows which page function to answer.
                EventBus.getDefault().post(new ContactClickEvent(contacts.get(position), callback));
                finish();
            }
        });
    }

    /** Every phone number of the contacts provider, with its contact's name. */
    private void loadContacts() {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return;
        }
        try {
            // Throws if the provider lacks a column; the finally block still closes the cursor.
            int nameCol = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberCol = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (cursor.moveToNext()) {
                String number = cursor.getString(numberCol);
                // Rows without a number are skipped; a null name is kept, and the row then shows
                // an empty name.
                if (number == null) {
                    continue;
                }
                contacts.add(new ContactModel(cursor.getString(nameCol), number));
            }
        } finally {
            cursor.close();
        }
    }
}
