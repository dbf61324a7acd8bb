/*
 * Reads the device contacts into SimpleContact objects sorted by their name spelling. On Android
 * 6.0 and later, getContacts checks the READ_CONTACTS permission. If the permission is missing, it
 * only starts the request and returns an empty list, so the caller must retry once it is granted.
 * getContactInfo does the reading with one query over all contacts, then one phone query per
 * contact.
 */
package com.ci123.shop.mamidian.merchant.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ci123.shop.mamidian.merchant.util.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactUtil {
    public static List<SimpleContact> getContacts(Context context) {
        List<SimpleContact> contactList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The context is cast to Activity, so this path needs an Activity as context. The
                // request result goes to that activity's onRequestPermissionsResult with the code
                // READ_REQUEST_CONTACTS.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, Constants.READ_REQUEST_CONTACTS);
            }else {
                contactList = getContactInfo(context);
            }
        }else {
            contactList = getContactInfo(context);
        }
        Collections.sort(contactList, new Comparator<SimpleContact>() {
            @Override
            public int compare(SimpleContact o1, SimpleContact o2) {
                // String.compareTo orders by character code, so the order follows whatever
                // Cn2Spell.getPinYin produced for each name.
                return o1.getNameSpell().compareTo(o2.getNameSpell());
            }
        });
        return contactList;
    }

    /**
     * 调用系统方法获取联系人信息的方法，返回联系人姓名及联系人号码的列表
     * @return 联系人列表
     */
    public static List<SimpleContact> getContactInfo(Context context) {
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
        //声明一个集合对象，用来存放SimpleContact
        List<SimpleContact> contacts = new ArrayList<>();
        // A null or empty cursor gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                //获取联系人ID
                Long contactId = cursor.getLong(0);
                //获取联系人姓名
                String name = cursor.getString(1);
                String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                //使用ContentResolver查找联系人的电话号码
                Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                // Only the first phone row is used, and a contact with no phone number is left out
                // of the list.
                if (phone != null && phone.moveToFirst()) {
                    String phoneNum = phone.getString(0);
                    SimpleContact c = new SimpleContact();
                    c.setIndex(Cn2Spell.getPinYinFirstLetter(name));
                    c.setName(name);
                    c.setNameSpell(Cn2Spell.getPinYin(name));
                    c.setPhoneNum(phoneNum);
                    c.setChosen(false);
                    contacts.add(c);
                }
                if (phone != null) {
                    phone.close();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return contacts;
    }
}
