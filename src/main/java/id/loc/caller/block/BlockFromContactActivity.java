/*
 * Lets the user pick contacts whose numbers are to be blocked. An AsyncTask's onPreExecute wires
 * the views, search box and buttons on the UI thread. Its doInBackground reads every phone row
 * from the contacts provider and from the SIM's icc/adn provider into four parallel lists, then
 * turns them into ContactItem objects tagged with an index letter. Its onPostExecute sorts them
 * and gives the adapter a flat list of letter headers and contact rows. The search watcher
 * rebuilds that list from allContacts on each edit, and updateAddButton collapses blockedContacts
 * by number into the list the add button blocks.
 */
package id.loc.caller.block;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BlockNumberFragment;
import com.ContactBlockAdapter;
import com.ContactComparator;
import com.ContactItem;
import com.ContactRecord;
import com.PhoneUtils;
import com.PinyinHelper;
import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.contact.ContactHeadContainerVg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockFromContactActivity extends Activity {

    /**
     * Column order matters because the cursors are read by index: 0 is the display name, 1 the
     * number, 2 the photo id and 3 the contact id.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };
    /**
     * Filled on the UI thread from the background task's result and read by the search watcher;
     * the watcher rebuilds the list from it, so it holds every loaded contact, unfiltered.
     */
    public ArrayList<ContactItem> allContacts = new ArrayList<>();
    /**
     * This class only clears it, when loading finishes; isBlocked and updateAddButton read it, and
     * updateAddButton does not assume its numbers are distinct.
     */
    public ArrayList<ContactItem> blockedContacts = new ArrayList<>();
    /**
     * A copy of blockedContacts with one entry per number, rebuilt by updateAddButton; this, not
     * blockedContacts, is what the add button blocks.
     */
    ArrayList<ContactItem> pendingBlockContacts = new ArrayList<>();
    private ImageView backButton;
    private TextView titleView;
    private EditText searchEditText;
    /**
     * The last text seen by the watcher; the empty string means no filter, and onPostExecute
     * checks it to decide whether to reapply a search.
     */
    private String searchText = "";
    /**
     * Filters by name ignoring case, or by number as a plain substring, then rebuilds the headers
     * the same way onPostExecute does. For example, typing "an" keeps "Dan" and "Anna", while
     * "555" keeps any number containing those digits in that order.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            searchText = charSequence.toString();
            if (allContacts != null) {
                // Refilled in place from allContacts each time, so a result never builds on the
                // previous query.
                filteredContacts.clear();
                if (!"".equals(searchText)) {
                    for (int index = 0; index < allContacts.size(); index++) {
                        ContactItem record = allContacts.get(index);
                        if ((record.name != null && record.name.toLowerCase().contains(searchText.toLowerCase()))
                                || (record.number != null && record.number.contains(searchText))) {
                            filteredContacts.add(record);
                        }
                    }
                } else {
                    filteredContacts.addAll(allContacts);
                }

                Collections.sort(filteredContacts, contactComparator);
                List<ContactRecord> contactsWithHeader = new ArrayList<>();
                int lastIndex = 0;
                indexHeaderAdded = false;
                // Type 1 is a letter header, type 3 a contact row; '#' contacts get a single '#' header
                for (int position = 0; position < filteredContacts.size(); position++) {
                    ContactItem contact = filteredContacts.get(position);
                    Character indexChar = contact.letter.charAt(0);
                    // Scans the alphabet only from just after the last letter that got a header,
                    // so each letter gets at most one header. With letters A, A, B: the first A
                    // matches at 0 and sets lastIndex to 1; the second A finds no match from 1 on
                    // and ends at the extra pass at index 26; B then matches at 1.
                    for (int letterIndex = lastIndex; letterIndex <= indexLetters.length; letterIndex++) {
                        // The extra pass at letterIndex == length lets a '#' contact still get its
                        // header after Z has moved lastIndex to the end.
                        if (letterIndex != indexLetters.length && indexChar == indexLetters[letterIndex]) {
                            ContactRecord headerRecord = new ContactRecord();
                            headerRecord.type = 1;
                            headerRecord.number = indexLetters[letterIndex].toString();
                            contactsWithHeader.add(headerRecord);
                            lastIndex = letterIndex + 1;
                            break;
                        }

                        // Because '#' never equals a letter, this fires on the first pass for a
                        // '#' contact; indexHeaderAdded, reset before the loop, stops later '#'
                        // contacts from adding another.
                        if (indexChar == '#' && position < filteredContacts.size() && !indexHeaderAdded) {
                            ContactRecord record = new ContactRecord();
                            record.type = 1;
                            record.number = "#";
                            contactsWithHeader.add(record);
                            indexHeaderAdded = true;
                            break;
                        }
                    }

                    // Every contact gets a type 3 row after any header, so a header always comes
                    // right before the first contact of its letter.
                    ContactRecord record = new ContactRecord();
                    record.type = 3;
                    record.contact = contact;
                    contactsWithHeader.add(record);
                }

                // notifyDataSetChanged redraws the whole list, since one keystroke can add, remove
                // and reorder rows at once.
                contactAdapter.setItems(contactsWithHeader);
                contactAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public final void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Scratch list for the search watcher, sorted with the same comparator as allContacts.
     */
    private ArrayList<ContactItem> filteredContacts = new ArrayList<>();
    private RecyclerView contactList;
    private PinyinHelper pinyinHelper;
    private ContactHeadContainerVg contactHeader;
    private ContactBlockAdapter contactAdapter;
    private ContactComparator contactComparator;
    private TextView cancelButton;
    private TextView addButton;
    /**
     * Filled together by doInBackground: index i of all four lists describes the same provider
     * row, which holds because a row adds to all four or to none.
     */
    private ArrayList<String> contactNames = new ArrayList<>();
    private ArrayList<String> contactNumbers = new ArrayList<>();
    private ArrayList<Long> contactIds = new ArrayList<>();
    private ArrayList<Long> photoIds = new ArrayList<>();
    /**
     * Header letters in order; every contact letter is one of these or '#', as built in
     * doInBackground.
     */
    private Character[] indexLetters = new Character[]
            {
                    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                    'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
            };
    /**
     * Reset before each rebuild so the '#' header appears once per list.
     */
    private boolean indexHeaderAdded;

    /**
     * Dedupes by number with a nested scan and keeps the first contact for each number. For
     * blocked numbers 123, 456 and 123, the pending list holds two entries, the label is formatted
     * with 2 and the button is enabled; with none it shows 0 and is disabled.
     */
    public final void updateAddButton() {
        pendingBlockContacts.clear();

        for (int index = 0; index < blockedContacts.size(); index++) {
            boolean toAdd = true;
            for (int pendingIndex = 0; pendingIndex < pendingBlockContacts.size(); pendingIndex++) {
                ContactItem pending = pendingBlockContacts.get(pendingIndex);
                if (pending.number.equals(blockedContacts.get(index).number)) {
                    toAdd = false;
                    break;
                }
            }

            if (toAdd)
                pendingBlockContacts.add(blockedContacts.get(index));
        }

        int size = pendingBlockContacts.size();
        addButton.setText(String.format(getString(R.string.block_add), size));

        if (size > 0)
            addButton.setEnabled(true);
        else
            addButton.setEnabled(false);
    }

    /**
     * Membership uses List.contains, so it depends on ContactItem's equals rather than on the
     * number.
     */
    public final boolean isBlocked(ContactItem item) {
        return blockedContacts.contains(item);
    }

    /**
     * The lint suppression covers the anonymous AsyncTask below, which keeps a reference to this
     * activity while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_from_contact);
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        titleView = findViewById(R.id.tvTitle);
        // The callbacks must run in order: onPreExecute creates the adapter and views that
        // onPostExecute and the search watcher use, and doInBackground creates the comparator that
        // onPostExecute sorts with.
        new AsyncTask<Void, Void, List<ContactItem>>() {
            @Override
            protected final List<ContactItem> doInBackground(Void... voids) {
                pinyinHelper = PinyinHelper.getInstance();
                contactComparator = new ContactComparator();
                // Sorted by the provider's sort_key with localized collation; onPostExecute later
                // re-sorts with contactComparator.
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, "sort_key COLLATE LOCALIZED ASC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String number = cursor.getString(1);
                            // Rows with an empty or null number are skipped. A contact with
                            // several numbers yields one row, and so one ContactItem, per number.
                            if (!TextUtils.isEmpty(number)) {
                                String contactNameColumn = cursor.getString(0);
                                Long contactIdColumn = cursor.getLong(3);
                                Long photoIdColumn = cursor.getLong(2);
                                contactNames.add(contactNameColumn);
                                contactNumbers.add(number);
                                contactIds.add(contactIdColumn);
                                photoIds.add(photoIdColumn);
                            }
                        }
                    } catch (Throwable throwable) {
                        // The cursor is closed before the failure is rethrown; on success it is
                        // closed just after the try block instead, so both paths release it.
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw throwable;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // SIM entries are read with the same projection and appended after the phone book
                // rows, so a number stored in both places yields two items.
                cursor = getContentResolver().query(Uri.parse("content://icc/adn"), PROJECTION, null, null, "sort_key COLLATE LOCALIZED ASC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String number = cursor.getString(1);
                            if (!TextUtils.isEmpty(number)) {
                                String contactNameColumn = cursor.getString(0);
                                Long contactIdColumn = cursor.getLong(3);
                                Long photoIdColumn = cursor.getLong(2);
                                contactNames.add(contactNameColumn);
                                contactNumbers.add(number);
                                contactIds.add(contactIdColumn);
                                photoIds.add(photoIdColumn);
                            }
                        }
                    } catch (Throwable throwable) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw throwable;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

                ArrayList<ContactItem> loadedContacts = new ArrayList<>();
                for (int index = 0; index < contactNames.size(); index++) {
                    String contactNameColumn = contactNames.get(index);
                    // Names are grouped by the first letter of their pinyin form. Anything other
                    // than A to Z after uppercasing, and an empty or missing name, is grouped
                    // under '#'.
                    String pinyin = pinyinHelper.getPinyin(contactNameColumn);
                    String indexLetter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
                    if (indexLetter.matches("[A-Z]"))
                        indexLetter = indexLetter.toUpperCase();
                    else
                        indexLetter = "#";

                    String phoneNumber = contactNumbers.get(index);
                    Long contactId = contactIds.get(index);
                    Long photoId = photoIds.get(index);
                    ContactItem contact = new ContactItem(contactNameColumn, phoneNumber, contactId, photoId, indexLetter);
                    loadedContacts.add(contact);
                }

                // Handed to the UI thread, which alone touches the lists the search watcher reads.
                return loadedContacts;
            }

            @Override
            protected final void onPostExecute(List<ContactItem> loadedContacts) {
                // All three lists are cleared so the display starts from the loaded result alone;
                // this also empties blockedContacts.
                allContacts.clear();
                filteredContacts.clear();
                blockedContacts.clear();
                allContacts.addAll(loadedContacts);
                // The header pass below relies on this order keeping contacts of one letter
                // adjacent and letters in A to Z order; a letter that comes after a later one gets
                // no header.
                Collections.sort(allContacts, contactComparator);
                List<ContactRecord> contactsWithHeader = new ArrayList<>();
                int lastIndex = 0;
                indexHeaderAdded = false;

                // The same header pass as in the search watcher; the two must stay alike so
                // filtered and unfiltered lists group the same way.
                for (int position = 0; position < allContacts.size(); position++) {
                    ContactItem contact = allContacts.get(position);
                    Character letter = contact.letter.charAt(0);
                    for (int letterIndex = lastIndex; letterIndex <= indexLetters.length; letterIndex++) {
                        if (letterIndex != indexLetters.length && letter == indexLetters[letterIndex]) {
                            ContactRecord headerRecord = new ContactRecord();
                            headerRecord.type = 1;
                            headerRecord.number = indexLetters[letterIndex].toString();
                            contactsWithHeader.add(headerRecord);
                            lastIndex = letterIndex + 1;
                            break;
                        }

                        if (letter == '#' && position < allContacts.size() && !indexHeaderAdded) {
                            ContactRecord record = new ContactRecord();
                            record.type = 1;
                            record.number = "#";
                            contactsWithHeader.add(record);
                            indexHeaderAdded = true;
                            break;
                        }
                    }

                    ContactRecord record = new ContactRecord();
                    record.type = 3;
                    record.contact = contact;
                    contactsWithHeader.add(record);
                }

                contactAdapter.setItems(contactsWithHeader);
                // The adapter is attached only now, once it has its first items.
                contactList.setAdapter(contactAdapter);
                // A search typed while loading is applied to the loaded list.
                if (!"".equals(searchText))
                    searchWatcher.onTextChanged(searchText, 0, 0, searchText.length());
            }

            @Override
            protected final void onPreExecute() {
                // Runs on the UI thread before loading starts, so the search box, buttons and
                // adapter exist while contacts are still being read.
                searchEditText = findViewById(R.id.etSearch);
                searchEditText.addTextChangedListener(searchWatcher);
                searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Only the search action is consumed, after hiding the keyboard; any other
                        // action returns false so default handling runs.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            PhoneUtils.hideKeyboard(textView);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                contactHeader = findViewById(R.id.hcvg);
                // This local shadows the titleView field; both are passed to applyFonts below.
                TextView titleView = contactHeader.findViewById(R.id.tvContactName);
                // Registers an empty anonymous DataCallback that overrides nothing.
                contactHeader.setDataCallback(new ContactHeadContainerVg.DataCallback() {
                });
                contactList = findViewById(R.id.rvContact);
                contactList.setLayoutManager(new LinearLayoutManager(BlockFromContactActivity.this, LinearLayoutManager.VERTICAL, false));
                contactAdapter = new ContactBlockAdapter(BlockFromContactActivity.this);
                cancelButton = findViewById(R.id.tvCancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                addButton = findViewById(R.id.tvAdd);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blocks the deduplicated pending list, then asks the BlockNumberFragment
                        // instance to reload its numbers before the screen closes.
                        PhoneUtils.blockNumbers(BlockFromContactActivity.this, pendingBlockContacts);
                        BlockNumberFragment.getInstance().loadNumbers();
                        finish();
                    }
                });
                // Called here while blockedContacts is still empty, so the button starts disabled
                // with a count of 0.
                updateAddButton();
                // Fonts are applied in three groups: the two titles, the two buttons and the
                // search box.
                PhoneUtils.applyFonts(BlockFromContactActivity.this,
                        new TextView[] { BlockFromContactActivity.this.titleView, titleView },
                        new TextView[] {BlockFromContactActivity.this.cancelButton, BlockFromContactActivity.this.addButton },
                        new EditText[] { BlockFromContactActivity.this.searchEditText });
            }
        }.execute();
    }
}
