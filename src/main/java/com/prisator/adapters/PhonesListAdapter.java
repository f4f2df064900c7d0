/*
 * Lists phone numbers as rows, each with a delete icon, and removes a number once the user
 * confirms a dialog. Changes made through the adapter refresh the list, then hand the live items
 * list to every OnDataChanged observer added with setOnDataWasChanged. addPhone and the dialog
 * removal also report the single number to the OnDataChangedListener given at construction.
 * isOwner, phoneToDelete and isDemo decide which rows show the icon; in demo mode a tap shows a
 * message instead of deleting.
 */
package com.prisator.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.prisator.R;
import com.prisator.entity.OnDataChangedListener;

import java.util.ArrayList;
import java.util.List;

public class PhonesListAdapter extends BaseAdapter implements View.OnClickListener {

    protected Activity context;
    protected List<String> items = null;
    /**
     * Number compared with each row to decide whether that row shows its delete icon.
     */
    private String phoneToDelete;
    private boolean isOwner;
    private Resources mResources;
    private OnDataChangedListener dataChanged;
    private boolean isDemo;
    /**
     * Observers are called in the order they were added, after each change made through the
     * adapter.
     */
    private ArrayList<OnDataChanged> eventHandlers = new ArrayList<PhonesListAdapter.OnDataChanged>();
    private LayoutInflater inflater;

    public PhonesListAdapter(Activity context, String phoneToDelete, OnDataChangedListener dataChanged, boolean isOwner, boolean isDemo) {
        this.context = context;
        this.mResources = context.getResources();
        this.dataChanged = dataChanged;
        this.phoneToDelete = phoneToDelete;
        this.items = new ArrayList<String>();
        this.isOwner = isOwner;
        this.isDemo = isDemo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This constructor leaves isOwner and isDemo false, so only the row equal to phoneToDelete
     * gets a delete icon. The adapter edits the caller's list object directly, and getPhones
     * returns that same list.
     */
    public PhonesListAdapter(Activity context, String phoneToDelete, List<String> items, OnDataChangedListener dataChanged) {
        this.context = context;
        this.mResources = context.getResources();
        this.items = items;
        this.phoneToDelete = phoneToDelete;
        this.dataChanged = dataChanged;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnDataWasChanged(OnDataChanged observer) {
        eventHandlers.add(observer);
    }

    private void dataWasChanged() {
        for (OnDataChanged eventHappenedObserver : eventHandlers) {
            eventHappenedObserver.onDataWasChanged(items);
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        String phone = getItem(position);
        View itemView = row;
        ViewHolder holder;
        // A recycled row without a ViewHolder tag is re-inflated as if it were new.
        if (itemView == null || itemView.getTag() == null) {
            itemView = inflater.inflate(R.layout.item_phonenumber, parent, false);

            holder = new ViewHolder();
            holder.tvTelephone = (TextView) itemView.findViewById(R.id.phone);
            holder.btnRemove = (ImageView) itemView.findViewById(R.id.delete);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        holder.tvTelephone.setText(phone);
        // The row position is stored on the icon so onClick can tell which number to remove; the
        // adapter itself is the click listener for every row.
        holder.btnRemove.setTag(position);
        holder.btnRemove.setOnClickListener(this);
        // An owner sees the icon on every number except phoneToDelete, and a non-owner sees it
        // only on phoneToDelete. For example, an owner with phoneToDelete "A" and rows "A" and "B"
        // sees it only on "B".
        if ((!phone.equals(phoneToDelete) && isOwner) || (phone.equals(phoneToDelete) && !isOwner))
            holder.btnRemove.setVisibility(View.VISIBLE);
        else
            holder.btnRemove.setVisibility(View.GONE);

        if(isDemo)
            holder.btnRemove.setVisibility(View.GONE);
        return itemView;
    }

    /**
     * Empties the list without notifying the list view or the observers.
     */
    public void CleanPhones() {
        items.clear();
    }

    /**
     * Notifies after each matching removal; unlike the dialog path, it does not call
     * dataChanged.Removed.
     */
    public void RemovePhone(String phone) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(phone)) {
                items.remove(i);
                notifyDataSetChanged();
                dataWasChanged();
            }
        }
    }

    /**
     * Only this single-number add reports to dataChanged.Added; addPhones only refreshes and
     * notifies observers.
     */
    public void addPhone(String phone) {
        items.add(phone);
        dataChanged.Added(phone);
        notifyDataSetChanged();
        dataWasChanged();
    }

    public void addPhones(List<String> phone) {
        items.addAll(phone);
        notifyDataSetChanged();
        dataWasChanged();
    }

    public List<String> getPhones() {
        return items;
    }

    public boolean checkExistance(String phone) {
        for (String item : items) {
            if (item.equals(phone))
                return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        public TextView tvTelephone;
        public ImageView btnRemove;
    }

    public static interface OnDataChanged {
        public void onDataWasChanged(List<String> myObject);
    }

    @Override
    public void onClick(final View view) {
        final PhonesListAdapter adapter = this;

        if (!isDemo) {
            new AlertDialogWrapper.Builder(context)
                    .setMessage(R.string.alert_are_you_sure_you_want_to_delete_the_number_)
                    .setPositiveButton(mResources.getString(R.string.login_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is read at confirmation time, from the tag set
                                    // by the latest getView for this icon.
                                    int position = (Integer) view.getTag();
                                    // Removed receives the number before it leaves the list; the
                                    // list view and observers are refreshed afterwards.
                                    adapter.dataChanged.Removed(adapter.items.get(position));
                                    adapter.items.remove(position);
                                    PhonesListAdapter.this.notifyDataSetChanged();
                                    PhonesListAdapter.this.dataWasChanged();
                                }
                            })
                    .setNegativeButton(mResources.getString(R.string.map_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            // In demo mode only a message with an OK button appears, and nothing is removed.
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);
            builder.setMessage(R.string.changepswdemo);
            builder.setPositiveButton(R.string.roadassistance_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }
}
