/*
 * Flattens sections into adapter positions. setupIndices walks every section, lays out a header,
 * its items and an optional footer, and fills four parallel arrays indexed by flat position. The
 * view-type, bind and query methods read those arrays through ensureIndices, which rebuilds them
 * only after the data observer has nulled sectionForPosition; getItemCount rebuilds them on every
 * call. Binding then dispatches to the typed abstract methods with the section and the index
 * within it.
 */
package com.smarthome.aoogee.app.utils.sectioned;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分组RecyclerView适配器：每组一个头部、若干条目和可选的尾部。
 * 子类给出组数、每组条目数并创建、绑定三种ViewHolder；数据变化后调用notify*即可重新计算位置
 *
 * @param <H>  头部ViewHolder
 * @param <VH> 条目ViewHolder
 * @param <F>  尾部ViewHolder
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType. onCreateViewHolder dispatches on them, and every
     * position that is neither header nor footer maps to TYPE_ITEM.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /**
     * 每个位置所在的组、组内位置及是否为头部/尾部，null时需重新计算
     */
    private int[] sectionForPosition;
    private int[] positionWithinSection;
    private boolean[] isHeader;
    private boolean[] isFooter;
    /**
     * Total number of flat positions: header, items and footer summed over all sections.
     */
    private int count;

    public SectionedRecyclerViewAdapter() {
        // Every notify call drops the index cache by nulling sectionForPosition, the only array
        // ensureIndices tests. The next lookup therefore rebuilds all four arrays.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sectionForPosition = null;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                sectionForPosition = null;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                sectionForPosition = null;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                sectionForPosition = null;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                sectionForPosition = null;
            }
        });
    }

    private void setupIndices() {
        count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // For two sections, the first with 2 items and a footer and the second with 0 items
            // and no footer, count = (1+2+1) + (1+0+0) = 5.
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        isHeader = new boolean[count];
        isFooter = new boolean[count];
        int index = 0;
        // The second pass fills positions in the same order it counted them. In the example: 0 is
        // the header of section 0, 1 and 2 are its items 0 and 1, 3 is its footer, and 4 is the
        // header of section 1.
        for (int s = 0; s < sections; s++) {
            setPosition(index++, s, 0, true, false);
            // getItemCountForSection and hasFooterInSection are asked again here. They must give
            // the same answers as in the counting pass, or index runs past count or leaves slots
            // unfilled.
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                setPosition(index++, s, i, false, false);
            }
            if (hasFooterInSection(s)) {
                setPosition(index++, s, 0, false, true);
            }
        }
    }

    private void setPosition(int index, int section, int position, boolean header, boolean footer) {
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
        isHeader[index] = header;
        isFooter[index] = footer;
    }

    /**
     * Lazy rebuild, done only when the observer has cleared the cache.
     */
    private void ensureIndices() {
        if (sectionForPosition == null) {
            setupIndices();
        }
    }

    @Override
    public int getItemCount() {
        // Rebuilds on every call rather than using the cache, so the count always reflects the
        // abstract methods' current answers, even without a notify.
        setupIndices();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        ensureIndices();
        // position must be between 0 and count - 1; nothing here checks the range.
        if (isHeader[position]) {
            return TYPE_SECTION_HEADER;
        }
        return isFooter[position] ? TYPE_SECTION_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types go to their own factories; any other type gets the item factory.
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ensureIndices();
        // The casts to H, F and VH are unchecked. The holder created for each view type must match
        // the generic type of its slot, or binding throws ClassCastException.
        int section = sectionForPosition[position];
        if (isHeader[position]) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (isFooter[position]) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            // Items receive their index within the section; in the example, flat position 2 binds
            // item 1 of section 0.
            onBindItemViewHolder((VH) holder, section, positionWithinSection[position]);
        }
    }

    public boolean isSectionHeaderPosition(int position) {
        ensureIndices();
        return isHeader[position];
    }

    public boolean isSectionFooterPosition(int position) {
        ensureIndices();
        return isFooter[position];
    }

    /**
     * 位置对应的组内位置，头部、尾部为0
     */
    protected int getItemPosition(int position) {
        ensureIndices();
        return positionWithinSection[position];
    }

    protected abstract int getSectionCount();

    /**
     * Called twice per section on every rebuild, including every getItemCount, so it must return a
     * stable and cheap answer.
     */
    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    /**
     * onBindViewHolder ignores the returned holder.
     */
    protected abstract VH onBindItemViewHolder(VH holder, int section, int position);
}
