/*
 * List adapter for receive history: one three-line row for each CoinRecvHsData, showing date,
 * quantity and state.
 */
package com.project.eyeadqmanager.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.eyeadqmanager.R;

import java.util.List;

public class CoinRecvHsAdapter extends BaseAdapter {

    private List<CoinRecvHsData> list;
    private LayoutInflater inflate;
    /**
     * Reassigned on every getView call; it refers only to the row currently being bound.
     */
    private ViewHolder viewHolder;

    public CoinRecvHsAdapter(Context context, List<CoinRecvHsData> dataObjects) {

        list = dataObjects;
        inflate = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        // getItem returns null and getItemId returns 0 for any index.
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        if(view == null) {

            view = inflate.inflate(R.layout.listitem_line3, null);

            this.viewHolder = new ViewHolder();
            this.viewHolder.row_data1 = view.findViewById(R.id.li_tv_line1_data);
            this.viewHolder.row_data2 = view.findViewById(R.id.li_tv_line2_data);
            this.viewHolder.row_data3 = view.findViewById(R.id.li_tv_line3_data);

            view.setTag(viewHolder);

        } else {

            this.viewHolder = (ViewHolder) view.getTag();

        }

        this.viewHolder.row_data1.setText(list.get(index).date);
        this.viewHolder.row_data2.setText(list.get(index).qty);
        this.viewHolder.row_data3.setText(list.get(index).state);


        return view;

    }


    static class ViewHolder {

        public TextView row_data1;
        public TextView row_data2;
        public TextView row_data3;

    }

}
