/*
 * Binds MessageModel entries to rows of the listitem_message layout, each showing an image, a
 * title and a content line. setDataSource copies the given list and notifies the list view, after
 * which getView reads rows by position and reuses recycled rows through a holder kept in the view
 * tag.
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
import com.mibevik.nextone.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表显示
 */
public class ItemMessageListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Adapter-owned copy filled only by setDataSource; a null argument leaves it empty.
     */
    private List<MessageModel> dataSource = new ArrayList<MessageModel>();
    private LayoutInflater mInflater;

    public ItemMessageListAdapter(Context context) {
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
        MessageViewHolder holder = null;
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_message, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.listitem_message_image);
            holder.title = (TextView) convertView
                    .findViewById(R.id.listitem_message_title);
            holder.content = (TextView) convertView.findViewById(R.id.listitem_message_content);
            holder.title.setTypeface(MyApplication.typeFace3);
            holder.content.setTypeface(MyApplication.typeFace3);
            // Keeping the holder in the tag lets the else branch skip the findViewById lookups for
            // a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        MessageModel model = dataSource.get(position);
        // The model's image string must hold a decimal drawable resource id, or Integer.parseInt
        // throws NumberFormatException; the id is set as the background, not as the image content.
        holder.image.setBackgroundResource(Integer.parseInt(model.getImage()));
        holder.title.setText(model.getTitle());
        holder.content.setText(model.getContent());

        return convertView;
    }

    /**
     * 设置数据源
     *
     * @param dataSource
     */
    public void setDataSource(List<MessageModel> dataSource) {
        this.dataSource.clear();
        if (dataSource != null) {
            this.dataSource.addAll(dataSource);
        }
        // notifyDataSetChanged makes the attached list call getCount and getView again with the
        // new contents.
        notifyDataSetChanged();
    }

    private class MessageViewHolder {
        ImageView image;
        TextView title;
        TextView content;
    }

}
