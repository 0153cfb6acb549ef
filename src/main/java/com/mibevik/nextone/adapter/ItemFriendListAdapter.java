/*
 * Binds a list of FriendModel entries to rows of the listitem_friends layout for an Android list
 * view. setDataSource copies the caller's list into the adapter's own list and asks the view to
 * refresh; getCount, getItem and getView then read that copy by position. getView reuses recycled
 * rows through a holder stored in the view tag, so the view lookups and typeface setup run once
 * per inflated row.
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
import com.mibevik.nextone.util.ImageService;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表显示
 */
public class ItemFriendListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter owns this copy and changes it only in setDataSource, so later edits to the
     * caller's list don't show until setDataSource is called again.
     */
    private List<FriendModel> dataSource = new ArrayList<FriendModel>();
    private LayoutInflater mInflater;

    public ItemFriendListAdapter(Context context) {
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
        // Every position reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder = null;
        if (convertView == null) {
            holder = new FriendViewHolder();
            // Inflating with no parent means layout attributes on the row's root element are not
            // applied against the list.
            convertView = mInflater.inflate(R.layout.listitem_friends, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.listitem_friends_image);
            holder.name = (TextView) convertView
                    .findViewById(R.id.listitem_friends_name);
            holder.text1 = (TextView) convertView
                    .findViewById(R.id.listitem_friends_text1);
            holder.step = (TextView) convertView
                    .findViewById(R.id.listitem_friends_step);
            holder.name.setTypeface(MyApplication.typeFace3);
            holder.text1.setTypeface(MyApplication.typeFace3);
            holder.step.setTypeface(MyApplication.typeFace3);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        FriendModel model = dataSource.get(position);
        // The picture is fetched from ImageService by the model's URL on every bind, recycled rows
        // included.
        holder.image.setImageBitmap(ImageService.getFaceBookUserPicById(model.getUrl()));
        holder.name.setText(model.getName());
        holder.step.setText(model.getStep());
        return convertView;
    }

    /**
     * 设置数据源
     *
     * @param dataSource
     */
    public void setDataSource(List<FriendModel> dataSource) {
        // Clearing first and treating null as empty leaves an empty list instead of failing when
        // no list is given.
        this.dataSource.clear();
        if (dataSource != null) {
            this.dataSource.addAll(dataSource);
        }
        notifyDataSetChanged();
    }

    private class FriendViewHolder {
        ImageView image;
        TextView name;
        TextView text1;
        TextView step;
    }

}
