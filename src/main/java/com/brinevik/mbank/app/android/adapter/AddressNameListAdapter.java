/*
 * Binds groups of people to rows, each with a header from the group's GROUP_TYPE value and a
 * nested vertical list of that group's users shown by a NameListAdapter. The click listener given
 * to the constructor is passed to every nested adapter, so name taps from any group reach one
 * handler. Unlike the department version there is no image and no expand or collapse state.
 */
package com.brinevik.mbank.app.android.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.addresslist.AddressListNameList;

import java.util.ArrayList;

public class AddressNameListAdapter extends RecyclerView.Adapter<AddressNameListAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Held by reference; its size is the row count.
     */
    private ArrayList<AddressListNameList.AddressList> list;
    private NameListAdapter.OnNameItemClickListener itemClickListener;

    public AddressNameListAdapter(Context context, ArrayList<AddressListNameList.AddressList> list, NameListAdapter.OnNameItemClickListener itemClickListener) {
        this.context = context;
        this.list = list;
        this.itemClickListener = itemClickListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public AddressNameListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_address_name, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The GROUP_TYPE value is shown as the header text as it stands.
        holder.tv_letter.setText(list.get(position).getGROUP_TYPE());
        holder.rv_address_names.setLayoutManager(new LinearLayoutManager(context));
        // A new layout manager and nested adapter are set on each bind, so a recycled holder never
        // shows the previous group's members; the raw ArrayList cast expects the getter to return
        // an ArrayList.
        final NameListAdapter adapter = new NameListAdapter(context, (ArrayList) list.get(position).getGROUPUSERLIST());
        holder.rv_address_names.setAdapter(adapter);
        adapter.setOnNameItemClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_letter;
        private RecyclerView rv_address_names;

        public ViewHolder(View view) {
            super(view);
            tv_letter = (TextView) view.findViewById(R.id.tv_letter);
            rv_address_names = (RecyclerView) view.findViewById(R.id.rv_address_names);
        }
    }
}
