/*
 * Shows radio albums, each row with the album name and a cover image loaded through GlideUtil,
 * using icon_disc for both fallback images. A tap passes the row position to an optional
 * AdapterOnClickListener. getItem and getItemId return placeholders.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.BackAudioRadioItemBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.videogo.util.Base64;

import java.util.List;

public class BackAudioRadioAdapter extends ABaseAdapter {
    List<BackAudioRadioItemBean.ListBean> list;

    public BackAudioRadioAdapter(Context context, List<BackAudioRadioItemBean.ListBean> list) {
        super(context);
        this.list = list;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_back_audio_radio;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup, ViewHolder holder) {
        TextView radioName = convertView.findViewById(R.id.textView);
        ImageView radioIcon = convertView.findViewById(R.id.imageView);
        // There is no empty-list guard here; getCount keeps positions inside the list. getPicURL
        // must not be null, because it is trimmed before decoding, which drops surrounding
        // whitespace from the encoded text.
        BackAudioRadioItemBean.ListBean bean = list.get(position);
        radioName.setText(bean.getAlbumName());
        // the picture URL arrives Base64-encoded
        GlideUtil.loadImage(new String(Base64.decode(bean.getPicURL().trim())), radioIcon, R.mipmap.icon_disc, R.mipmap.icon_disc);
        // The listener is rebound on each call, so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.onClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * This stays null until setAdapterOnListener is called, and taps do nothing while it is null.
     */
    private AdapterOnClickListener mAdapterOnClickListener;

    public void setAdapterOnListener(AdapterOnClickListener adapterOnListener) {
        this.mAdapterOnClickListener = adapterOnListener;
    }

    public interface AdapterOnClickListener {
        void onClick(int position);
    }
}
