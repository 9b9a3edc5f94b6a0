/*
 * Shows a grid of colour swatches followed by one extra "+" cell, and routes taps to a listener as
 * add, select or delete events. The count is the colour list size plus one, so the last position
 * is the add cell and every other position indexes straight into the colour list. Delete mode only
 * toggles the delete icons and redraws; the colour list itself is changed only by the caller.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.List;

public class ColorSelectAdapter extends ABaseAdapter {
    private final List<Integer> mListColor;
    private AdapterOnClickListener mAdapterOnClickListener;
    private boolean mIsModeDelete;   //删除模式（显示每个颜色的删除按钮）
    /**
     * Cap on stored colours, checked when the add cell is tapped: 8 colours give a count of 9,
     * which exceeds 8, so the toast shows; 7 colours give 8 and the add goes through.
     */
    private static final int MAX_COUNT = 8;
    public interface AdapterOnClickListener{
        void onClickAdd();
        void onItemClick(int pos);
        void onClickDetete(int pos);
    }

    public ColorSelectAdapter(Context context, List<Integer> listColor) {
        super(context);
        mListColor = listColor;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
        CardView cardView = holder.obtainView(convertView, R.id.cardView);
        ImageView ivAdd = holder.obtainView(convertView, R.id.iv_add);
        ImageView ivDelete = holder.obtainView(convertView, R.id.iv_delete);

        if (position == getCount() - 1) {    //　最后一个显示为"+"
            cardView.setVisibility(View.GONE);
            ivAdd.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
            ivAdd.setVisibility(View.GONE);
            ivDelete.setVisibility(mIsModeDelete ? View.VISIBLE : View.GONE);
            // The stored Integer is used directly as the card's colour value.
            cardView.setCardBackgroundColor(mListColor.get(position));
        }

        // Attached on every row, including the add cell where the icon is hidden, so a tap can
        // only come from a swatch and the position is a colour index.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.onClickDetete(position);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    if (position == getCount() - 1) {
                        if (getCount() > MAX_COUNT) {
                            BdToastUtil.show("最多只能添加"+MAX_COUNT+"个颜色");
                            return;
                        }
                        mAdapterOnClickListener.onClickAdd();
                    } else {
                        mAdapterOnClickListener.onItemClick(position);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Switching mode re-renders all rows so the delete icons appear or vanish together.
     */
    public void setIsModeDetlete(boolean isModeDetlete) {
        mIsModeDelete = isModeDetlete;
        notifyDataSetChanged();
    }

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        this.mAdapterOnClickListener = listener;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_color_select;
    }

    @Override
    public int getCount() {
        // A null list still yields one row, the add cell.
        return  mListColor != null ? mListColor.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
