/*
 * Checks the contact picker screen under Robolectric against a fake contacts provider registered
 * for the contacts authority, so the screen's queries read a fixed table. Each test grants or
 * withholds the contacts permission and opens the screen. It then polls the main looper until the
 * adapter holds the expected row count, because the rows arrive asynchronously. Rows are read by
 * binding fresh view holders, and the side bar, confirm button and permission callback are driven
 * directly. The provider's table is a static field that setUp resets, since one test swaps in its
 * own contacts.
 */
package com.ci123.shop.mamidian.merchant.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.shop.mamidian.merchant.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactChooseActivityTest {

    /** The device's contacts: names and their first numbers (null: no number). */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Sixteen entries, one of them with a null number; the screen leaves that one out, which
         * is why the tests expect 15 rows.
         */
        static final String[][] PEOPLE = {
                {"王五", "5"}, {"Bob's", "2"}, {"阿明", "1"}, {"没号码", null}, {"123", "9"}, {"陈一", "3"},
                {"李四", "4"}, {"马六", "6"}, {"孙七", "7"}, {"唐八", "8"}, {"谢九", "10"}, {"杨十", "11"},
                {"张三", "12"}, {"周二", "13"}, {"高明", "14"}, {"黄河", "15"}};
        /**
         * The table actually served; it is static so the provider instance Robolectric creates and
         * the tests share it.
         */
        static String[][] people;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are added by position, so the caller's projection must have as many columns as
            // each row: two (id, then name) for the contact list, one (the number) for a phone
            // lookup; MatrixCursor rejects rows of any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                for (int i = 0; i < people.length; i++) {
                    cursor.addRow(new Object[]{i, people[i][0]});
                }
            } else {
                // Takes the id from whatever follows the first '=' in the selection, e.g.
                // "contact_id=3" gives 3, which indexes people directly; a space after '=' would
                // make parseInt throw.
                int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1));
                // A contact without a number gives an empty cursor rather than a row holding null.
                if (people[id][1] != null) {
                    cursor.addRow(new Object[]{people[id][1]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ContactChooseActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Registered before any activity is built, so the screen's queries to the contacts
        // authority reach this provider.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        DeviceContacts.people = DeviceContacts.PEOPLE;
    }

    private void open(int expectedRows) throws InterruptedException {
        activity = Robolectric.buildActivity(ContactChooseActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_contacts);
        loaded(expectedRows);
    }

    private void loaded(int expectedRows) throws InterruptedException {
        // Polls for up to about 5 seconds (500 rounds of 10 ms), idling the main looper each round
        // so results posted from the loading work are applied; it stops early once the count
        // reaches expectedRows.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() < expectedRows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last pause and idle let a load that is still running land even when the loop ended at
        // once, as with expectedRows 0, so an unexpected fill would show in the later count.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds a new holder at the position instead of reading a laid-out child, so off-screen rows
     * can be checked too; the holder is never attached to the list.
     */
    private ContactAdapter.ContactViewHolder row(int position) {
        ContactAdapter adapter = (ContactAdapter) list.getAdapter();
        ContactAdapter.ContactViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void listsContactsWithNumbersByPinyinWithOneHeaderPerLetterAndSideBarJumps() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        open(15);
        assertEquals(15, list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            ContactAdapter.ContactViewHolder holder = row(i);
            names.add(holder.tvName.getText().toString());
            if (holder.tvIndex.getVisibility() == View.VISIBLE) {
                headers.add(holder.tvIndex.getText().toString());
            }
        }
        // Order follows the pinyin initials: "123" starts with a digit and comes first, then A, B,
        // C and so on; the contact without a number is absent.
        assertEquals(Arrays.asList("123", "阿明", "Bob's", "陈一", "高明", "黄河", "李四", "马六", "孙七", "唐八",
                "王五", "谢九", "杨十", "张三", "周二"), names);
        // A header is a row whose index label is visible; 15 rows give 14 headers because 张三 and
        // 周二 both fall under Z and only the first shows it, while the digit-led name is grouped
        // under #.
        assertEquals(Arrays.asList("#", "A", "B", "C", "G", "H", "L", "M", "S", "T", "W", "X", "Y", "Z"), headers);

        View sideBar = activity.findViewById(R.id.side_bar);
        // Assumes the side bar splits its height into 27 equal slots with A at the top; 'L' - 'A'
        // is 11, so the touch lands at 11.5/27 of the height, the middle of L's slot.
        float y = sideBar.getHeight() * (('L' - 'A') + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 6 is 李四, the first row under L.
        assertEquals(6, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void confirmReturnsTheChosenInListOrderAndNeedsAChoice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        open(15);
        View sure = activity.findViewById(R.id.sure_btn);
        sure.performClick();
        assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Rows 3, 2 and 1 are picked in reverse to show the result follows list order, not click
        // order; the clicks hit detached holders, so the test relies on the click recording the
        // choice beyond the row's views.
        row(3).tvName.performClick();
        row(2).tvName.performClick();
        row(1).tvName.performClick();
        sure.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is the chosen "name":"number" pairs in list order, joined by commas, with no
        // enclosing braces.
        assertEquals("\"阿明\":\"1\",\"Bob's\":\"2\",\"陈一\":\"3\"", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void withoutPermissionTheListIsEmptyUntilThePermissionIsGranted() throws Exception {
        open(0);
        // Extra time for a load that must not happen to show itself before the count is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Grants first so a permission check inside the screen also succeeds, then calls the
        // callback directly with request code 10 and a granted result, which must start the load.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        loaded(15);
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void manyContactsWithTheSameSpellingSort() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // 32 contacts alternating between two names, 16 each, with numbers "0" to "31", so every
        // one has a number and all 32 are returned.
        DeviceContacts.people = new String[32][];
        for (int i = 0; i < 32; i++) {
            DeviceContacts.people[i] = new String[]{i % 2 == 0 ? "张三" : "李四", String.valueOf(i)};
        }
        List<SimpleContact> sorted = ContactUtil.getContacts(RuntimeEnvironment.getApplication());
        // Indexes 15 and 16 are the boundary: the 16 entries under L must fill 0 to 15, and those
        // under Z start at 16.
        assertEquals("李四", sorted.get(15).getName());
        assertEquals("张三", sorted.get(16).getName());
    }
}
