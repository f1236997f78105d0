/*
 * Feeds a settings-style list in which each row shows a title, an optional icon and a side text
 * that is filled only for the row titled 清除缓存, using the cache string given at construction. A
 * click passes the row title and that row's side TextView to the listener, so the caller can
 * change the shown text in place.
 */
package com.lanrilia.gobang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.R;

import java.util.ArrayList;

/**
 * Rows showing a title, an icon and a side text. list and iconList are read at the same index and
 * must match in length. iconList must hold Integer resource ids; only the four-argument
 * constructor sets it, and without it the rows show no icon.
 */
public class F4ListAdapter extends RecyclerView.Adapter<F4ListAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<String> list;
    private ArrayList iconList;
    /**
     * Shown in the side text of the 清除缓存 row only; every other row gets an empty string, which
     * also clears text left in recycled holders.
     */
    private String cache;
    private String paySwitch;
    private View itemView;

    private OnItemClickListener mOnItemClickListener;

    //实现点击事件的创建
    public interface OnItemClickListener {
        public void onItemClick(String title, TextView cacheView);
    }

    public F4ListAdapter(Context context, ArrayList list, String cache) {
        this.context = context;
        this.list = list;
        this.cache = cache;
    }

    public F4ListAdapter(Context context, ArrayList list, ArrayList icon, String cache) {
        this.context = context;
        this.list = list;
        this.cache = cache;
        this.iconList = icon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        itemView = LayoutInflater.from(context).inflate(R.layout.recy_me_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.title.setText(list.get(position));
        // iconList entries are cast to Integer, so an int array must be boxed into the list before
        // being passed in.
        if (iconList != null) holder.icon.setImageResource((Integer) iconList.get(position));

        //将基数保存在这里，预备待用
        holder.itemView.setTag(position);

        holder.text.setText(list.get(position).equals("清除缓存") ? cache : "");
        // The divider is hidden on the last row only; for a list of 8 titles, position 7 has no
        // line.
        holder.line.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        // The listener must be set before a click; list.get(position) is read at click time, using
        // the position captured when the row was bound.
        holder.itemView.setOnClickListener(v ->
                mOnItemClickListener.onItemClick(list.get(position), holder.text));
    }

    //将点击事件传递到下一个类
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView text;
        ImageView icon;
        View line;

        public MyViewHolder(View item) {
            super(item);

            title = item.findViewById(R.id.title);
            text = item.findViewById(R.id.text);
            icon = item.findViewById(R.id.icon);
            line = item.findViewById(R.id.line);
        }
    }
}
