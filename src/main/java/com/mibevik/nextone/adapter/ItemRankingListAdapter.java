/*
 * Shows a ranked list of FriendModel entries in the listitem_ranking layout: each row gets the
 * model's image, name, step text and a rank number, plus a marker for one specific user. The rank
 * comes only from the row's position, so the order of the list given to setDataSource is the
 * ranking; the adapter does not sort. Rows are recycled through a holder kept in the view tag, and
 * typefaces are set once per inflated row.
 */
package com.mibevik.nextone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.MyApplication;
import com.mibevik.nextone.model.FriendModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友排行列表显示
 */
public class ItemRankingListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Adapter-owned copy whose order fixes the displayed ranks.
     */
    private List<FriendModel> dataSource = new ArrayList<FriendModel>();
    private LayoutInflater mInflater;

    public ItemRankingListAdapter(Context context) {
        super();
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder = null;
        if (convertView == null) {
            holder = new FriendViewHolder();
            // Inflating without a parent means the root element's layout attributes are not
            // applied against the list.
            convertView = mInflater.inflate(R.layout.listitem_ranking, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.listitem_ranking_image);
            holder.name = (TextView) convertView
                    .findViewById(R.id.listitem_ranking_name);
            holder.step = (TextView) convertView
                    .findViewById(R.id.listitem_ranking_step);
            holder.rank = (TextView) convertView
                    .findViewById(R.id.listitem_ranking_rank);
            holder.text1 = (TextView) convertView
                    .findViewById(R.id.listitem_ranking_text1);
            holder.text2 = (TextView) convertView
                    .findViewById(R.id.listitem_ranking_text2);
            holder.me = (ImageView) convertView
                    .findViewById(R.id.listitem_ranking_me);
            holder.name.setTypeface(MyApplication.typeFace3);
            holder.step.setTypeface(MyApplication.typeFace3);
            holder.rank.setTypeface(MyApplication.typeFace3);
            holder.text1.setTypeface(MyApplication.typeFace3);
            holder.text2.setTypeface(MyApplication.typeFace3);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        FriendModel model = dataSource.get(position);
        // getImage must be a decimal drawable resource id for parseInt; a non-numeric value throws
        // NumberFormatException.
        holder.image.setBackgroundResource(Integer.parseInt(model.getImage()));
        holder.name.setText(model.getName());
        holder.step.setText(model.getStep());
        // Ranks start at 1: position 0 shows "1", position 4 shows "5".
        holder.rank.setText((position + 1) + "");
        // The marker is shown only for a row whose name equals this exact literal, and hidden for
        // the others, since rows are recycled. The comparison is case-sensitive and null-safe.
        if ("sampleuser".equals(model.getName())) {
            holder.me.setVisibility(View.VISIBLE);
        } else {
            holder.me.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 设置数据源
     *
     * @param dataSource
     */
    public void setDataSource(List<FriendModel> dataSource) {
        // Because the list is cleared and copied, a null argument empties the view instead of
        // throwing, and the caller's later edits don't reach this copy.
        this.dataSource.clear();
        if (dataSource != null) {
            this.dataSource.addAll(dataSource);
        }
        notifyDataSetChanged();
    }

    /**
     * References are looked up once per inflated row; text1 and text2 only receive a typeface,
     * never text.
     */
    private class FriendViewHolder {
        ImageView image;
        TextView name;
        TextView step;
        TextView rank;
        TextView text1;
        TextView text2;
        ImageView me;
    }

}
