/*
 * Shows countries by name in a RecyclerView and reports the tapped Country to an optional
 * ItemSelectedListener. Each row's click handler is set on the name view during binding and looks
 * up the country by the position it was bound with.
 */
package com.prisator.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.api.model.Country;

import java.util.List;

public class SupportPhonesAdapter extends RecyclerView.Adapter<SupportPhonesAdapter.CountryViewHolder> {

    private List<Country> list;
    private ItemSelectedListener itemSelectedListener;

    public SupportPhonesAdapter(List<Country> list, ItemSelectedListener itemSelectedListener) {
        this.list = list;
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        Country country = list.get(position);

        holder.country.setText(country.getName());
        holder.country.setOnClickListener(view -> {
            // Taps are ignored when no listener was supplied.
            if (itemSelectedListener != null) {
                itemSelectedListener.onSelected(list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView country;

        CountryViewHolder(View view) {
            super(view);
            // The row layout must contain a TextView with id country_name.
            country = view.findViewById(R.id.country_name);
        }
    }

    public interface ItemSelectedListener {

        void onSelected(Country country);
    }
}
