/*
 * List adapter for ride requests. Each three-line row shows start, end and pay from
 * ChauffeurListData, and a tap on a row reports its position to the hosting ChauffeurListActivity.
 */
package com.project.eyeadqmanager.item;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.eyeadqmanager.ChauffeurListActivity;
import com.project.eyeadqmanager.R;

import java.util.List;

public class ChauffeurListAdapter extends BaseAdapter {

    /**
     * Kept for the click callback; it must be a ChauffeurListActivity, or the cast in the listener
     * throws.
     */
    private Context context;
    private List<ChauffeurListData> list;
    private LayoutInflater inflate;
    private ViewHolder viewHolder;

    public ChauffeurListAdapter(Context context, List<ChauffeurListData> dataObjects) {

        this.context = context;
        this.list = dataObjects;
        this.inflate = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns null and id 0; callers get the row by position through AcceptView.
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if(view == null) {

            view = inflate.inflate(R.layout.listitem_vline3, null);

            this.viewHolder = new ViewHolder();
            this.viewHolder.row_data1 = view.findViewById(R.id.li_tv_line1_data);
            this.viewHolder.row_data2 = view.findViewById(R.id.li_tv_line2_data);
            this.viewHolder.row_data3 = view.findViewById(R.id.li_tv_line3_data);

            view.setTag(viewHolder);

        } else {

            this.viewHolder = (ViewHolder) view.getTag();

        }

        this.viewHolder.row_data1.setText(list.get(position).start);
        this.viewHolder.row_data2.setText(list.get(position).end);
        this.viewHolder.row_data3.setText(list.get(position).pay);

        // Example: a tap on the third row logs "2" and calls AcceptView(2).
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("GoodsListAdapter", Integer.toString(position));
                ((ChauffeurListActivity)context).AcceptView(position);
            }
        });

        return view;

    }

    static class ViewHolder {

        public TextView row_data1;
        public TextView row_data2;
        public TextView row_data3;

    }


}
