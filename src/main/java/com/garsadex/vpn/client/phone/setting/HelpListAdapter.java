package com.garsadex.vpn.client.phone.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the help list: each item is a {question, answer} pair. The answer is shown only under
 * the row the user tapped last (the activity's selectedPosition).
 */
class HelpListAdapter extends BaseAdapter {

    final Context context;

    final HelpAndFeedBackActivity activity;

    final List<String[]> items;

    HelpListAdapter(Context context, HelpAndFeedBackActivity activity, List<String[]> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        String[] item = items.get(position);
        TextView question = (TextView) view.findViewById(android.R.id.text1);
        TextView answer = (TextView) view.findViewById(android.R.id.text2);
        question.setText(item[0]);
        answer.setText(item[1]);
        answer.setVisibility(position == activity.selectedPosition ? View.VISIBLE : View.GONE);
        return view;
    }
}
