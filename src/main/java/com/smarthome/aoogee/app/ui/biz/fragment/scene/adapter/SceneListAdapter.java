/*
 * Renders a flat list of BeanStickItem rows for a pinned-section list: rows of type 1 are section
 * headers holding a String, and every other row holds a SetSceneResultBean scene. A single
 * swipe-reveal layout serves both kinds, and each bind switches its parts on or off by visibility.
 * Header rows have dragging locked and are reported as pinned. Taps on the scene name or on the
 * revealed delete button close the swipe and, for type 0 rows only, pass the scene to the listener
 * given to setAdapterOnListener.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.norteren.org.atest.BeanStickItem;
import com.norteren.org.testbean.SetSceneResultBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.widget.pinnedsectionlistview.PinnedSectionListView;

import java.util.List;

public class SceneListAdapter extends BaseAdapter implements
    PinnedSectionListView.PinnedSectionListAdapter {
    private final Context mContext;
    private List<BeanStickItem> mList;

    public SceneListAdapter(Context ctx, List<BeanStickItem> list) {
        mContext = ctx;
        mList = list;
    }

    /**
     * Returns null for every position, and getItemId returns 0; getView reads rows straight from
     * mList instead.
     */
    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycled rows keep their ViewHolder in the view tag. Because both row kinds share one
     * layout, each branch must reset drag lock, background and visibility, or a recycled row would
     * keep the other kind's look.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_scene_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SetSceneResultBean setSceneResultBean;
        final BeanStickItem beanStickItem = mList.get(position);
        // Header row: locking drag stops the delete button from being revealed, and the row object
        // is cast to String.
        if (beanStickItem.getType() == 1) {
            viewHolder.swipeRevealLayout.setLockDrag(true);
            viewHolder.view_content.setBackgroundColor(
                mContext.getResources().getColor(R.color.gray_f0f0f0));
            viewHolder.tv_sectionName.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setVisibility(View.GONE);
            viewHolder.iv_arrow.setVisibility(View.GONE);

            String section = (String) beanStickItem.getObject();
            // Set to null only so the final variable is assigned; both click handlers check for
            // type 0 before using it.
            setSceneResultBean = null;
            viewHolder.tv_sectionName.setText(section);
        } else {
            viewHolder.swipeRevealLayout.setLockDrag(false);
            viewHolder.view_content.setBackgroundColor(
                mContext.getResources().getColor(R.color.white));
            viewHolder.tv_sectionName.setVisibility(View.GONE);
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            viewHolder.iv_arrow.setVisibility(View.VISIBLE);

            // Any type other than 1 lands here, so the object must be a SetSceneResultBean or the
            // cast throws.
            setSceneResultBean = (SetSceneResultBean) beanStickItem.getObject();
            viewHolder.tv_name.setText(setSceneResultBean.getSceneName());
        }

        // New listeners are built on every bind, so they capture this position's item and replace
        // those left on a recycled view.
        viewHolder.tv_menu_delete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewHolder.swipeRevealLayout.close(true);
                if (beanStickItem.getType() == 0) {//只有 place 才有此点击事件
                    if (mAdapterOnClickListener != null) {
                        mAdapterOnClickListener.delete(setSceneResultBean);
                    }
                }
            }
        });

        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewHolder.swipeRevealLayout.close(true);
                if (beanStickItem.getType() == 0) {//只有 place 才有此点击事件
                    if (mAdapterOnClickListener != null) {
                        mAdapterOnClickListener.onClick(setSceneResultBean);
                    }
                }
            }
        });

        return convertView;
    }

    @Override public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    /**
     * ListView needs a value in the range 0 to getViewTypeCount() - 1, so each item type must be 0
     * or 1.
     */
    @Override public int getItemViewType(int position) {
        // 因为是多布局，所以此方法，必须返回正确的布局数据，adapter中getViewItmeType只是激活了stick需要此接口实现
        return mList.get(position).getType();//section返回 1，其它返回 0
    }

    @Override public int getViewTypeCount() {
        return 2;//section 和 非section 俩部分。
    }

    @Override public boolean isItemViewTypePinned(int viewType) {
        //注意这里，只有为 1 的时候，才是section！
        return viewType == 1;
    }

    /**
     * Holds the child views, looked up once when a row is inflated.
     */
    public static class ViewHolder {
        private TextView tv_menu_delete;
        private SwipeRevealLayout swipeRevealLayout;
        private View view_content;
        private TextView tv_sectionName;
        private TextView tv_name;
        private ImageView iv_arrow;

        public ViewHolder(View contentView) {
            tv_menu_delete = contentView.findViewById(R.id.tv_menu_delete);
            swipeRevealLayout = contentView.findViewById(R.id.swipeRevealLayout);
            view_content = contentView.findViewById(R.id.view_content);
            tv_sectionName = contentView.findViewById(R.id.tv_sectionName);
            tv_name = contentView.findViewById(R.id.tv_name);
            iv_arrow = contentView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * May be null; clicks are then ignored after the swipe closes.
     */
    private AdapterOnClickListener mAdapterOnClickListener;

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        mAdapterOnClickListener = listener;
    }

    public interface AdapterOnClickListener {
        void delete(Object obj);

        void onClick(Object object);
    }
}
