/*
 * Shows a list of SimpleContact rows, each with a checkbox carrying the name and an index header,
 * and reports each box toggle to one listener by list position. Binding stores the row position in
 * the box's tag and makes the adapter itself the box's listener, so onCheckedChanged reads that
 * tag back and forwards it. The list is held by reference, so its owner changes it and then calls
 * the notify methods.
 */
package com.ci123.shop.mamidian.merchant.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.shop.mamidian.merchant.R;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> implements CompoundButton.OnCheckedChangeListener {
    private List<SimpleContact> contacts;
    private int layoutId;

    private OnItemCheckChangedListener mItemCheckChangedListener;
    public void setItemCheckChangeListener(OnItemCheckChangedListener listener){
        this.mItemCheckChangedListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (mItemCheckChangedListener != null){
            // The tag comes from onBindViewHolder, so a recycled view reports the position it was
            // last bound to.
            mItemCheckChangedListener.onItemCheckChanged((Integer) compoundButton.getTag() , isChecked);
        }
    }


    class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView tvIndex;
        public AppCompatCheckBox tvName;

        public ContactViewHolder(View itemView) {
            super(itemView);
            tvIndex = itemView.findViewById(R.id.tv_index);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public ContactAdapter(List<SimpleContact> contacts, int layoutId) {
        this.contacts = contacts;
        this.layoutId = layoutId;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.tvName.setOnCheckedChangeListener(this);
        // The tag is set before setChecked below because a state change there fires
        // onCheckedChanged. That callback must see this row's position, not the one the recycled
        // view held before.
        holder.tvName.setTag(Integer.valueOf(position));
        SimpleContact contact = contacts.get(position);
        holder.tvName.setChecked(contact.isChosen());
        // The header shows only on the first row of each run of equal indexes: for indexes A, A,
        // B, rows 0 and 2 show A and B, and row 1 hides its header.
        if (position != 0 && contacts.get(position - 1).getIndex().equals(contact.getIndex())) {
            holder.tvIndex.setVisibility(View.GONE);
        } else {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(contact.getIndex());
        }
        holder.tvName.setText(contact.getName());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public interface OnItemCheckChangedListener {
        void onItemCheckChanged(int position, boolean isChecked);
    }
}
