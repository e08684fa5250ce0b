/*
 * Binds department entries to rows that each show a department image, the name with its member
 * count, and a nested vertical list of members built from that department's user list by a
 * NameListDeptAdapter. Tapping the header row shows or hides the nested list and stores an open
 * flag on the entry, so later binds restore the expanded or collapsed state when holders are
 * recycled. Tapping the image opens WebViewActivity on a department detail page through goToWeb.
 * The member click listener given to the constructor is handed to every nested adapter.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.addresslist.AddressListDeptList;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.StringUtil;

import java.util.ArrayList;

public class AddressDeptListAdapter extends RecyclerView.Adapter<AddressDeptListAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Held by reference; besides the data, each entry carries its row's open flag, which the
     * header click changes in place.
     */
    private ArrayList<AddressListDeptList.DepartmentList> list;
    /**
     * Not used by this adapter itself; it is passed on to each nested member adapter.
     */
    private NameListDeptAdapter.OnNameItemClickListener itemClickListener;

    public AddressDeptListAdapter(Context context, ArrayList<AddressListDeptList.DepartmentList> list, NameListDeptAdapter.OnNameItemClickListener itemClickListener) {
        this.context = context;
        this.list = list;
        this.itemClickListener = itemClickListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public AddressDeptListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_address_dept, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // An empty image path falls back to the built-in department icon; otherwise the relative
        // path is resolved to an absolute service URL before loading.
        if (StringUtil.isNotEmpty(list.get(position).getDEPT_IMG())) {
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(list.get(position).getDEPT_IMG()), holder.civ_dept);
        } else {
            holder.civ_dept.setImageResource(R.drawable.icon_dept);
        }

        holder.civ_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department number is read at click time and appended to the route's query,
                // e.g. number 12 ends the path with deptNO=12.
                goToWeb("/page/android.html#page/addressbookdetails/addressbookdetails.html?pageFlag=depart&deptNO=" + list.get(position).getDEPT_NO());
            }
        });

        // A department named Sales with 3 users shows as "Sales(3)"; the user list must not be
        // null.
        holder.tv_letter.setText(list.get(position).getDEPT_NAME() + "(" + list.get(position).getDEPTUSERLIST().size() + ")");
        holder.rv_address_names.setLayoutManager(new LinearLayoutManager(context));
        // A new nested adapter is made on every bind, so the member list always matches the entry
        // now at this position.
        final NameListDeptAdapter adapter = new NameListDeptAdapter(context, (ArrayList) list.get(position).getDEPTUSERLIST());
        holder.rv_address_names.setAdapter(adapter);
        adapter.setOnNameItemClickListener(itemClickListener);

        // Visibility and arrow icon are set from the stored flag on every bind; without this a
        // reused holder would keep the previous row's state.
        boolean isOpen = list.get(position).isOpen();

        holder.rv_address_names.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        holder.iv_status.setImageResource(isOpen ? R.drawable.icon_dept_down : R.drawable.icon_dept_right);

        holder.ll_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is read and written on the list entry rather than the holder, and the
                // views are changed directly instead of notifying the adapter.
                if (list.get(position).isOpen()) {
                    holder.rv_address_names.setVisibility(View.GONE);
                    list.get(position).setOpen(false);
                    holder.iv_status.setImageResource(R.drawable.icon_dept_right);
                } else {
                    holder.rv_address_names.setVisibility(View.VISIBLE);
                    list.get(position).setOpen(true);
                    holder.iv_status.setImageResource(R.drawable.icon_dept_down);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_letter;
        private RecyclerView rv_address_names;
        private LinearLayout ll_dept;
        private ImageView iv_status;
        private ImageView civ_dept;

        public ViewHolder(View view) {
            super(view);
            tv_letter = (TextView) view.findViewById(R.id.tv_letter);
            rv_address_names = (RecyclerView) view.findViewById(R.id.rv_address_names);
            ll_dept = (LinearLayout) view.findViewById(R.id.ll_dept);
            iv_status = (ImageView) view.findViewById(R.id.iv_status);
            civ_dept = (ImageView) view.findViewById(R.id.civ_dept);
        }
    }

    /**
     * Resolves the relative page path to an absolute service URL and passes it to WebViewActivity
     * under the "URL" extra.
     */
    private void goToWeb(String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        context.startActivity(intent);
    }
}
