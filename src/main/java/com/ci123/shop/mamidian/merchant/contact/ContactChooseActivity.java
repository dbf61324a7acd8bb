/*
 * Lets the user pick contacts from a list and returns them to the caller as text. Contacts load on
 * a background thread into the list the adapter shares. Checkbox callbacks set each contact's
 * chosen flag and recolor the confirm button, and the side bar jumps to the first contact under a
 * letter. The confirm button joins the chosen contacts into the "result" extra with RESULT_OK. If
 * the read permission was missing, the first load yields nothing and the permission callback loads
 * again.
 */
package com.ci123.shop.mamidian.merchant.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.shop.mamidian.merchant.R;
import com.ci123.shop.mamidian.merchant.util.Constants;
import com.gjiazhe.wavesidebar.WaveSideBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ContactChooseActivity extends AppCompatActivity {
    private List<SimpleContact> contacts;
    private RecyclerView rvContacts;
    private View back;
    private ContactAdapter adapter;
    private WaveSideBar sideBar;
    private ProgressDialog mProgressDialog;
    private Button sureBtn;

    {
        // Created in an instance initializer, so the adapter built in initView and the loader in
        // initData share this one list.
        contacts = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        for (SimpleContact contact : contacts) {
            System.out.println("name = " + contact.getName());
        }
    }

    private void initView() {
        setContentView(R.layout.activity_contacts);
        back = findViewById(R.id.goback_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvContacts = findViewById(R.id.rv_contacts);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter(contacts, R.layout.item_contact);
        //通过监听回调改变数据集合中的值，从而控制确定按钮的颜色
        adapter.setItemCheckChangeListener(new ContactAdapter.OnItemCheckChangedListener() {
            @Override
            public void onItemCheckChanged(int position, boolean isChecked) {
                contacts.get(position).setChosen(isChecked);
                // hasChecked stays true once any contact is chosen; the loop does not stop early,
                // but the result is the same.
                boolean hasChecked = false;
                for (SimpleContact contact : contacts) {
                    if (hasChecked || contact.isChosen()) {
                        hasChecked = true;
                    }
                }
                // The text is white while at least one contact is chosen and light grey (204, 204,
                // 204) when none is.
                if (hasChecked) {
                    sureBtn.setTextColor(Color.rgb(255, 255, 255));
                }else {
                    sureBtn.setTextColor(Color.rgb(204, 204, 204));
                }
            }
        });
        rvContacts.setAdapter(adapter);
        sideBar = findViewById(R.id.side_bar);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scrolls to the first contact whose index equals the tapped letter and puts it at
                // the top with offset 0. A letter that no contact has leaves the list where it is.
                for (int i = 0; i < contacts.size(); i++) {
                    if (contacts.get(i).getIndex().equals(index)){
                        //获取RecyclerView中的layoutManager，然后跳转到相应position的位置
                        ((LinearLayoutManager)rvContacts.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
        sureBtn = findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = "";
                for (SimpleContact contact : contacts) {
                    if (contact.isChosen()) {
                        // Each chosen contact adds "name":"phone" as quoted strings, with a trailing
                        // comma; two picks give "A":"1","B":"2", once the last comma is cut.
                        result += JSONObject.quote(contact.getName()) + ":" + JSONObject.quote(contact.getPhoneNum()) + ",";
                    }
                }
                // An empty result means no contact was chosen, so a toast asks the user to pick
                // one and the screen stays open.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(ContactChooseActivity.this, "请先选择联系人", Toast.LENGTH_SHORT).show();
                }else {
                    // Drops the trailing comma left by the loop.
                    result = result.substring(0, result.length()-1);
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void showProgressBar(){
        // The dialog is indeterminate and not cancelable, so it stays until the load in initData
        // dismisses it.
        mProgressDialog = ProgressDialog.show(ContactChooseActivity.this, "提示", "正在读取联系人列表", true, false);
    }
    private void initData() {
        showProgressBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads on a background thread; the list the adapter holds changes on the UI thread.
                final List<SimpleContact> loaded = ContactUtil.getContacts(ContactChooseActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This appends, so each call to initData adds what it reads. When the
                        // permission was missing, the first call gets an empty list and the retry
                        // after the grant fills it.
                        contacts.addAll(loaded);
                        mProgressDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ContactUtil asked for the contacts permission: read them once it is granted
        if (requestCode == Constants.READ_REQUEST_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initData();
        }
    }
}
