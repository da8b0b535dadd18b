/*
 * Feeds a list view of saved accounts, with one row per account showing its name and a delete
 * icon. Rows are recycled through a ViewHolder kept as the view's tag. Tapping delete reports the
 * index to AccountDeleteListener.delete, removes the entry from the list given to the constructor,
 * refreshes the view, and calls empty() once nothing is left.
 */
package com.lanrato.riversdk.gm99.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;

/**
 * 账号列表 Adapter
 */
public class AccountListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given, so removals made on delete are visible to whoever passed
     * it in.
     */
    private ArrayList<AccountInfo> accounts;
    private Context                context;
    private AccountDeleteListener  callback;

    private static class ViewHolder {
        TextView  accountView;
        ImageView deleteView;
    }

    public AccountListAdapter(Context context, ArrayList<AccountInfo> data, AccountDeleteListener callback) {
        this.context = context;
        this.accounts = data;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookup by resource name happen only when there is no recycled row;
        // recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                                        .inflate(ResourceUtils.getLayoutId(context, "a1_sdk_item_account_list"),
                                                 null);
            viewHolder = new ViewHolder();
            viewHolder.accountView = convertView.findViewById(ResourceUtils.getResourceId(context, "tvAccount"));
            viewHolder.deleteView = convertView.findViewById(ResourceUtils.getResourceId(context, "ivDelete"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String account = accounts.get(position).getAccount();
        viewHolder.accountView.setText(account);
        // A fresh listener is set on every bind, so a recycled row's delete icon always acts on
        // the position it now shows.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                if (callback != null) {
                    // The listener is told the index before removal, so it can still read the
                    // entry at that index.
                    callback.delete(position);
                }

                accounts.remove(position);
                // Refreshing rebinds the remaining rows, so their listeners pick up the shifted
                // positions.
                notifyDataSetChanged();

                // Checked after removal. Example: with one account left, tapping delete gives
                // delete(0), the list becomes empty, then empty() is called.
                if (accounts.isEmpty() && callback != null) {
                    callback.empty();
                }
            }
        });

        return convertView;
    }

    //--------------接口回调----------------
    public interface AccountDeleteListener {
        void delete(int accountIndex);

        void empty();
    }

}
