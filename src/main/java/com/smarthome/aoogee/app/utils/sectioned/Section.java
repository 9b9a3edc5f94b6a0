/*
 * Abstract group for a sectioned list. It keeps the layout ids from SectionParameters, while
 * subclasses report the item count, create header and item view holders from given views, and bind
 * them. The position passed to onBindItemViewHolder counts items only, excluding the header.
 */
package com.smarthome.aoogee.app.utils.sectioned;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分组列表中的一组：一个头部加若干条目，布局由SectionParameters给出
 */
public abstract class Section {

    protected final SectionParameters sectionParameters;

    public Section(SectionParameters sectionParameters) {
        this.sectionParameters = sectionParameters;
    }

    /**
     * 条目数（不含头部）
     */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);
}
