/*
 * Shows the phone's contacts, plus those on the SIM, as a searchable list grouped under letter
 * headers, and opens a detail screen for a tapped number. onCreate starts a background task:
 * onPreExecute wires the search box, header view and adapter on the main thread. doInBackground
 * reads both contact providers into four parallel lists and turns them into ContactItem objects,
 * each with a first letter. onPostExecute sorts them, builds header and contact rows and attaches
 * the adapter. The search watcher rebuilds the same row layout from a filtered copy, and shares
 * allContacts, filteredContacts, titleAdded and the letters table with onPostExecute.
 */
package id.loc.caller.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.ContactBlockAdapter;
import com.ContactComparator;
import com.ContactItem;
import com.ContactRecord;
import com.PhoneUtils;
import com.PinyinHelper;
import com.ValueCallback;
import com.mobile.number.info.mj.ajater.R;
import com.umeng.analytics.MobclickAgent;

import id.loc.caller.detail.DetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactActivity extends Activity{

    /**
     * Column order matters: both queries share this array and the cursor loops read by position (0
     * name, 1 number, 2 photo id, 3 contact id), so reordering it swaps fields.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etSearch;

    private ContactHeadContainerVg headContainer;
    private RecyclerView recyclerView;
    private ContactBlockAdapter adapter;

    private PinyinHelper pinyinHelper;
    private ContactComparator comparator;

    /**
     * Marks whether the single '#' header has been emitted in the current row rebuild; the watcher
     * and onPostExecute each reset it before their loops.
     */
    private boolean titleAdded;

    private String keyword = "";
    /**
     * Only onTextChanged does work. Every edit re-filters allContacts from scratch rather than
     * narrowing the previous result, so deleting characters widens the list again.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keyword is stored even before loading ends; typing before the list is built filters
            // the still empty list, and onPostExecute applies the keyword to the loaded one.
            keyword = s.toString();
            if (allContacts == null) {
                return;
            }
            filteredContacts.clear();
            if ("".equals(keyword)) {
                filteredContacts.addAll(allContacts);
            } else {
                for (int i = 0, sumI = allContacts.size(); i < sumI; i++) {
                    ContactItem contactItem = allContacts.get(i);
                    // Names match case-insensitively anywhere in the string, numbers by plain
                    // substring, so keyword "138" keeps a contact whose number is "13812345678"
                    // whatever its name.
                    if (contactItem.name != null && contactItem.name.toLowerCase().contains(keyword.toLowerCase())
                            || contactItem.number != null && contactItem.number.contains(keyword)) {
                        filteredContacts.add(contactItem);
                    }
                }
            }
            // The header loop below only moves forward through letters, so it relies on this sort
            // to put contacts of one letter together in ascending letter order; a contact whose
            // letter lies behind titleKeyPosition gets no header.
            Collections.sort(filteredContacts, comparator);
            List<ContactRecord> items = new ArrayList<>();
            titleAdded = false;
            int titleKeyPosition = 0;
            // insert a letter header before the first contact of each letter
            for (int j = 0; j < filteredContacts.size(); j++) {
                ContactItem contactItem = filteredContacts.get(j);
                // Trace for letters A, A, C, #: the first A matches at k=0, emits header A and
                // sets titleKeyPosition to 1. The second A scans B to the end without a match and
                // emits nothing. C matches at k=2. The '#' contact takes the '#' branch at k=3 and
                // emits the '#' header. Rows: A, a, a, C, c, #, h.
                char aChar = contactItem.letter.charAt(0);
                // Search resumes at the letter after the last header, so each letter header
                // appears at most once. A "#" contact gets a single "#" header guarded by
                // titleAdded.
                for (int k = titleKeyPosition; k <= letters.length; k++) {
                    // k == letters.length is a sentinel step past Z: after a Z header
                    // titleKeyPosition is 26, and this extra step still lets a '#' contact reach
                    // the '#' branch.
                    if (k == letters.length || aChar != letters[k]) {
                        // A non-matching letter is skipped.
                        if (aChar != '#') {
                            continue;
                        }
                        if (j >= filteredContacts.size()) {
                            continue;
                        }
                        if (!titleAdded) {
                            ContactRecord record = new ContactRecord();
                            // Type 1 rows are headers whose text travels in the number field; type
                            // 2 rows carry the contact itself.
                            record.type = 1;
                            record.number = "#";
                            items.add(record);
                            titleAdded = true;
                            break;
                        }
                        continue;
                    }
                    ContactRecord record = new ContactRecord();
                    record.type = 1;
                    record.number = letters[k].toString();
                    items.add(record);
                    titleKeyPosition = k + 1;
                    break;
                }
                ContactRecord crecord = new ContactRecord();
                crecord.type = 2;
                crecord.contact = contactItem;
                items.add(crecord);
            }
            // Replaces the adapter's rows and redraws. Before loading finishes, the adapter exists
            // from onPreExecute but is not yet attached to the RecyclerView.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Full loaded list, replaced only in onPostExecute; filteredContacts is the watcher's scratch
     * copy, cleared and refilled on each keystroke.
     */
    private ArrayList<ContactItem> allContacts = new ArrayList<>();
    private ArrayList<ContactItem> filteredContacts = new ArrayList<>();

    /**
     * Parallel lists filled by doInBackground: index i of each describes the same provider row,
     * which holds because all four adds happen together and only for rows with a number.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> numbers = new ArrayList<>();
    private ArrayList<Long> contactIds = new ArrayList<>();
    private ArrayList<Long> photoIds = new ArrayList<>();

    /**
     * Header alphabet scanned by index; contacts whose letter is not in it fall into the '#'
     * group.
     */
    private Character[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle = findViewById(R.id.tvTitle);

        // View setup sits in onPreExecute so it runs on the main thread before the queries start;
        // the anonymous task holds the activity, which is what the StaticFieldLeak suppression
        // covers.
        new AsyncTask<Void, Void, List<ContactItem>>() {

            @Override
            protected void onPreExecute() {
                etSearch = findViewById(R.id.etSearch);
                etSearch.addTextChangedListener(searchWatcher);
                etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // hide keyboard when click search button
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            PhoneUtils.hideKeyboard(textView);
                            return true;
                        }
                        return false;
                    }
                });

                headContainer = findViewById(R.id.hcvg);
                TextView tvContactName = headContainer.findViewById(R.id.tvContactName);
                headContainer.setDataCallback(new ContactHeadContainerVg.DataCallback() {
                });

                PhoneUtils.applyFonts(ContactActivity.this,new TextView[]{tvTitle},new TextView[]{tvContactName},new EditText[]{etSearch});

                recyclerView = findViewById(R.id.rvContact);
                recyclerView.setLayoutManager(new LinearLayoutManager(ContactActivity.this, LinearLayoutManager.VERTICAL, false));
                // The click listener is set here, before onPostExecute attaches the adapter, so
                // rows are tappable from the first draw.
                adapter = new ContactBlockAdapter(ContactActivity.this);
                adapter.listener = itemClickListener;
            }

            @Override
            protected List<ContactItem> doInBackground(Void... voids) {
                pinyinHelper = PinyinHelper.getInstance();
                comparator = new ContactComparator();
                // The provider's localized sort_key order does not reach the screen, because
                // onPostExecute re-sorts allContacts with the comparator.
                Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, "sort_key COLLATE LOCALIZED ASC");
                if (cur != null) {
                    try {
                        while (cur.moveToNext()) {
                            String strNumber = cur.getString(1);
                            // Rows with a null or empty number are dropped, so a contact that has
                            // only a name never appears.
                            if (!TextUtils.isEmpty(strNumber)) {
                                String strName = cur.getString(0);
                                Long contactId = cur.getLong(3);
                                Long photoId = cur.getLong(2);
                                names.add(strName);
                                numbers.add(strNumber);
                                contactIds.add(contactId);
                                photoIds.add(photoId);
                            }
                        }
                    } catch (Throwable e) {
                        if (cur != null) {
                            cur.close();
                        }
                        throw e;
                    }
                }
                if (cur != null) {
                    cur.close();
                }

                // Same projection and sort against the SIM contacts provider. Its rows are
                // appended after the phone rows with no de-duplication, so a number stored in both
                // places appears twice.
                Cursor simCur = getContentResolver().query(Uri.parse("content://icc/adn"), PROJECTION, null, null, "sort_key COLLATE LOCALIZED ASC");
                if (simCur != null) {
                    try {
                        while (simCur.moveToNext()) {
                            String strNumber = simCur.getString(1);
                            if (!TextUtils.isEmpty(strNumber)) {
                                String strName = simCur.getString(0);
                                Long contactId = simCur.getLong(3);
                                Long photoId = simCur.getLong(2);
                                names.add(strName);
                                numbers.add(strNumber);
                                contactIds.add(contactId);
                                photoIds.add(photoId);
                            }
                        }
                    } catch (Throwable e) {
                        if (simCur != null) {
                            simCur.close();
                        }
                        throw e;
                    }
                }
                if (simCur != null) {
                    simCur.close();
                }


                ArrayList<ContactItem> loaded = new ArrayList<>();
                for (int i = 0; i < names.size(); i++) {
                    String name = names.get(i);
                    String letter = "#";

                    // get first letter
                    if (name != null && !"".equalsIgnoreCase(name) && name.length() > 0) {
                        String pinyin = pinyinHelper.getPinyin(name);
                        if (pinyin != null && !"".equalsIgnoreCase(pinyin) && pinyin.length() > 0) {
                            letter = pinyin.substring(0, 1).toUpperCase();
                            if (letter.matches("[A-Z]")) {
                                letter = letter.toUpperCase();
                            } else {
                                letter = "#";
                            }
                        }
                    }

                    String number = numbers.get(i);
                    Long contactId = contactIds.get(i);
                    Long photoId = photoIds.get(i);
                    ContactItem item = new ContactItem(name, number, contactId, photoId, letter);
                    loaded.add(item);
                }
                // Handed to the main thread, which alone touches the lists the search watcher reads.
                return loaded;
            }

            @Override
            protected void onPostExecute(List<ContactItem> loaded) {
                allContacts.clear();
                // filteredContacts is left empty here; the watcher refills it on the next text
                // change.
                filteredContacts.clear();
                allContacts.addAll(loaded);
                Collections.sort(allContacts, comparator);
                List<ContactRecord> records = new ArrayList<>();
                titleAdded = false;
                // Builds rows exactly as the watcher does, but over all contacts; the two loops
                // must stay in step when header rules change.
                int titleKeyPosition = 0;
                // insert a letter header before the first contact of each letter
                for (int i = 0; i < allContacts.size(); i++) {
                    ContactItem contactItem = allContacts.get(i);
                    for (int j = titleKeyPosition; j <= letters.length; j++) {
                        if (j == letters.length || contactItem.letter.charAt(0) != letters[j]) {
                            if (contactItem.letter.charAt(0) != '#') {
                                continue;
                            }
                            if (i >= allContacts.size()) {
                                continue;
                            }
                            if (!titleAdded) {
                                ContactRecord record = new ContactRecord();
                                record.type = 1;
                                record.number = "#";
                                records.add(record);
                                titleAdded = true;
                                break;
                            }
                        } else {
                            ContactRecord record = new ContactRecord();
                            record.type = 1;
                            record.number = letters[j].toString();
                            records.add(record);
                            titleKeyPosition = j + 1;
                            break;
                        }
                    }
                    ContactRecord record = new ContactRecord();
                    record.type = 2;
                    record.contact = contactItem;
                    records.add(record);
                }
                adapter.setItems(records);
                // The adapter is attached only now, so the list stays blank until loading ends.
                recyclerView.setAdapter(adapter);
                // Without this re-run the screen would show every contact while the search box
                // still holds text.
                if (!"".equals(keyword)) {
                    searchWatcher.onTextChanged(keyword, 0, 0, keyword.length());
                }
            }

        }.execute();
    }

    /**
     * Header rows have no contact and are ignored. A contact row opens DetailActivity with its
     * number under "EXTRA_NUMBER", with "" substituted for a null number so the extra is always a
     * non-null string.
     */
    private ValueCallback<ContactRecord> itemClickListener = new ValueCallback<ContactRecord>() {
        @Override
        public void accept(ContactRecord record) {
            if (record == null) {
                return;
            }
            if (record.contact != null) {
                String number = record.contact.number;
                if (number == null) {
                    number = "";
                }
                // jump to detail activity
                Intent intent = new Intent();
                intent.setClass(ContactActivity.this, DetailActivity.class);
                intent.putExtra("EXTRA_NUMBER", number);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics library sees where each visit to this
        // screen starts and ends.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
