/*
 * Generic RecyclerView adapter whose data is a map from column name to list, with all lists read
 * at the same index; the "id" column must be present and sets the row count. Each bind fills only
 * the views whose column exists in the map and builds a per-row HashMap that the click listener
 * receives. An optional header view takes adapter position 0 and shifts every data row down by
 * one; getItemViewType, getRealPosition, getItemCount and the grid span lookup all account for
 * that shift.
 */
package com.lanrilia.gobang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonlyAdapter extends RecyclerView.Adapter<CommonlyAdapter.Holder> {
    private Context context;
    private HashMap<String, ArrayList<String>> map;
    /**
     * Layout resource inflated for every non-header row; it must contain the view ids that the
     * map's columns fill.
     */
    private int resource;
    public boolean shadow; //是否显示阴影
    public String suffix; //text2尾缀
    public String mid;

    private View itemView;
    private OnItemClickListener mOnItemClickListener;
    private View mHeaderView;

    //实现点击事件的创建
    public interface OnItemClickListener {
        void onItemClick(HashMap data);
    }

    public CommonlyAdapter(Context context, HashMap<String, ArrayList<String>> map, int resource, String suffix, boolean shadow) {
        this.context = context;
        this.map = map;
        this.resource = resource;
        this.suffix = suffix;
        this.shadow = shadow;
    }

    public CommonlyAdapter(Context context, HashMap<String, ArrayList<String>> map, int resource, boolean shadow) {
        this(context, map, resource, "", shadow);
    }

    public CommonlyAdapter(Context context, HashMap<String, ArrayList<String>> map, int resource, String suffix) {
        this(context, map, resource, suffix, false);
    }

    public CommonlyAdapter(Context context, HashMap<String, ArrayList<String>> map, int resource) {
        this(context, map, resource, "", false);
    }

    /**
     * HEAD is returned only for position 0, and only while a header is set.
     */
    public static final int ITEM = 0;

    public static final int HEAD = ITEM + 1;

    /**
     * Registers the header after construction and tells the RecyclerView that one row appeared at
     * position 0, so existing rows shift down by one.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is the single view passed to setHeaderView, not a new inflation.
        if (mHeaderView != null && viewType == HEAD) {
            return new Holder(mHeaderView); //头布局
        }
        itemView = LayoutInflater.from(context).inflate(resource, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int adapterPosition) {
        // Example: with a header, the row at layout position 3 reads index 2 of each column list;
        // without one it reads index 3.
        int position = getRealPosition(holder);//获得真实的位置，后面就不用计算了
        int viewType = getItemViewType(adapterPosition);//利用系统方法获得类型
        if (viewType == HEAD) return;//头布局就不动了

        HashMap item = new HashMap();
        // The id column must exist; every other column is optional and checked with containsKey
        // before use.
        item.put("id", map.get("id").get(position));
        if (map.containsKey("text1")) {
            holder.text1.setText(map.get("text1").get(position));
            item.put("text1", map.get("text1").get(position));
        }

        if (map.containsKey("picture")) {
            Picasso.get().load(map.get("picture").get(position)).into(holder.img);
            holder.img.requestLayout();
            item.put("picture", map.get("picture").get(position));
        }
        if (map.containsKey("img")) {
            // img values are parsed as int drawable resource ids, so a non-numeric string throws
            // NumberFormatException; this column is shown but not copied into the click data.
            holder.img.setImageResource(Integer.parseInt(map.get("img").get(position)));
        }
        if (map.containsKey("text2")) {
            // The suffix is appended only to the displayed text; the click data keeps the raw
            // value.
            holder.text2.setText(map.get("text2").get(position) + suffix);
            item.put("text2", map.get("text2").get(position));
        }
        if (map.containsKey("text3")) {
            holder.text3.setText(map.get("text3").get(position));
            item.put("text3", map.get("text3").get(position));
        }
        if (map.containsKey("text4")) {
            holder.text4.setText(map.get("text4").get(position));
            item.put("text4", map.get("text4").get(position));
        }

        holder.itemView.setOnClickListener(v -> {

            // The listener must be set before a row is clicked; it gets the map built for this row
            // during the latest bind.
            mOnItemClickListener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        /**
         * 如果有头布局，则Item数量加一
         */
        return mHeaderView == null ? map.get("id").size() : map.get("id").size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        /*如果头部布局为空，则都是Item布局*/
        if (mHeaderView == null) {
            return ITEM;
        }
        if (position == 0) {
            /**
             * 如果有头布局，并且当前的position为0
             * 那么当前position判断为头布局
             */
            return HEAD;
        }
        return ITEM;
    }

    /**
     * 将GridLayoutManager里面的设置从新设置
     * 保证在GridLayoutManager中显示效果
     *
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // In a grid the header takes the full span count, so 3 columns give it a span of 3,
            // while each data row takes one cell.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == HEAD) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    public void addDatas(HashMap map) {
        // Replaces the whole column map and rebinds every row; the header, if set, stays.
        this.map = map;
        notifyDataSetChanged();
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        final int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    class Holder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView text1;
        TextView text2;
        ImageView img;
        TextView text3;
        TextView text4;

        public Holder(View item) {
            super(item);
            // Header holders keep all view fields null; onBindViewHolder returns before touching
            // them for HEAD rows.
            if (item == mHeaderView) return;//头部不用管了
            layout = item.findViewById(R.id.layout);
            text1 = item.findViewById(R.id.text1);
            text2 = item.findViewById(R.id.text2);
            img = item.findViewById(R.id.img);
            text3 = item.findViewById(R.id.text3);
            text4 = item.findViewById(R.id.text4);
        }
    }

    //将点击事件传递到下一个类
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
