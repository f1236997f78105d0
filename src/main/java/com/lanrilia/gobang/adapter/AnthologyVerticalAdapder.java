/*
 * Binds a vertical list of labels to rows, colouring the row whose material id equals the public
 * mid field in a highlight colour and every other row grey. A click hands the row's material id
 * and position to the registered listener and then rebinds every row, so a listener that updates
 * mid moves the highlight. Rows also get a drawn shadow unless the app's uiMode equals 45, and a
 * badge image depends on paySwitch and the row position.
 */
package com.lanrilia.gobang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.R;
import com.lanrilia.gobang.tools.DensityUtil;
import com.lanrilia.gobang.tools.ShadowDrawable;

import java.util.ArrayList;

/**
 * Lists labels and highlights the row whose material id equals mid. labels and materialIds are
 * read at the same index, so they must be the same length; the row count comes from labels.
 */
public class AnthologyVerticalAdapder extends RecyclerView.Adapter<AnthologyVerticalAdapder.ButViewHolder> {
    private Context context;
    private ArrayList<String> labels;
    private ArrayList<String> materialIds;
    /**
     * Compared with each row's material id on every bind, so it must be non-null because equals is
     * called on it.
     */
    public String mid;
    private String paySwitch;
    private View butView;

    /**
     * Receives row clicks; stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener;

    //实现点击事件的创建，
    public interface OnItemClickListener {
        public void onItemClick(String materialId, int position);
    }

    public AnthologyVerticalAdapder(Context context, ArrayList labels, ArrayList materialIds, String paySwitch, String mid) {
        this.context = context;
        this.materialIds = materialIds;
        this.labels = labels;
        this.paySwitch = paySwitch;
        this.mid = mid;
    }

    @Override
    public ButViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        butView = LayoutInflater.from(context).inflate(R.layout.recy_xj, parent, false);
        return new ButViewHolder(butView);
    }

    @Override
    public void onBindViewHolder(ButViewHolder holder, int position) {
        String materialId = materialIds.get(position);

        holder.text.setText(labels.get(position));
        // Grey is set before the match check because holders are recycled; without it a row that
        // was highlighted earlier would keep the highlight colour.
        holder.text.setTextColor(Color.parseColor("#666666"));
        if (mid.equals(materialIds.get(position))) {
            holder.text.setTextColor(Color.parseColor("#419DE4"));
        }
        //将基数保存在这里，预备待用
        holder.itemView.setTag(position);

        //这里，注册一个点击事件
        holder.itemView.setOnClickListener(v -> {
            // The listener must be set before any row is clicked; materialId and position are the
            // values captured when this holder was last bound.
            mOnItemClickListener.onItemClick(materialId, position);
            // Rebinds all rows so the colour check above runs again against the current mid.
            AnthologyVerticalAdapder.this.notifyDataSetChanged();
        });
        int uiMode = context.getApplicationContext().getResources().getConfiguration().uiMode;
        if (uiMode != 45) {
            //水滴阴影
            ShadowDrawable.setShadowDrawable(holder.layout, Color.parseColor("#FFFFFF"), DensityUtil.dpToPx(1), Color.parseColor("#EEEEEE"), 1,
                    DensityUtil.dip2pxRatio(0.0f), DensityUtil.dip2pxRatio(1.0f));
        }

        // paySwitch must be non-null. The first row never shows the badge; a recycled holder hides
        // it again.
        if (position > 0 && paySwitch.equals("1")) {
            holder.img.setVisibility(View.VISIBLE);
        } else {
            holder.img.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * Looks up the row's container, label and badge once per inflated view, so binding only sets
     * values.
     */
    public class ButViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout layout;
        TextView text;
        ImageView img;

        public ButViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);
            text = itemView.findViewById(R.id.text);
            img = itemView.findViewById(R.id.vip);
        }
    }

    //将点击事件传递到下一个类
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
