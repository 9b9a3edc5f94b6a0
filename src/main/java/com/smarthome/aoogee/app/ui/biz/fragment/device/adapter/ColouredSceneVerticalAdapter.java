/*
 * Lists coloured light scene plans vertically, each row a swipe-to-reveal item whose content shows
 * the plan name and a read-only seek bar preview built from the plan's JSON acts. Unlike the card
 * adapter there is no trailing management row and no stock picture: every plan, whatever its plan
 * type, is drawn from its acts by oid. Taps on the revealed button or on the content close the
 * swipe and report the row position to OnSlideItemClickListener, leaving the caller to map it back
 * to mList.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.norteren.org.testbean.ColouredLightPlan;
import com.norteren.org.testbean.ColouredLightPlanAct;
import com.norteren.org.testbean.ColouredLights;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.fragment.device.ColouredLightsDetailFragment;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.MulitySlideSeekBar;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ColouredSceneVerticalAdapter extends ABaseAdapter {
    /**
     * Protected, so subclasses can reach the backing plans; its size is the row count.
     */
    protected List<ColouredLightPlan> mList;
    private OnSlideItemClickListener mSlideClickListener;
    private static final String TAG = ColouredSceneVerticalAdapter.class.getSimpleName();
    private static final String OID_DANSE = "2";       //单色
    private static final String OID_FENDUAN = "5";
    private static final String OID_DUOCAI = "4";
    /**
     * Reference fetched once in the constructor from the home bean, used to size OID_FENDUAN
     * previews by epid.
     */
    private final List<ColouredLights> mColouredLigtsList;

    public ColouredSceneVerticalAdapter(Context context, List<ColouredLightPlan> list) {
        super(context);
        mList = list;
        mColouredLigtsList = StoreAppMember.getInstance().getHomeBean(context).getColouredLigtsList();
    }

    /**
     * Positions passed out are indexes into mList.
     */
    public interface OnSlideItemClickListener
    {
        void onDelete(int position);
        void onSecondBtnClick(int position);
        void onContentClick(int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {

        SwipeRevealLayout swipeRevealLayout = holder.obtainView(convertView, R.id.swipeRevealLayout);
        TextView tvSecondBtn = holder.obtainView(convertView, R.id.tv_menu_delete);
        View contentView = holder.obtainView(convertView, R.id.view_content);
        TextView tvName = holder.obtainView(convertView, R.id.tv_name);
        MulitySlideSeekBar mulitySeekBar = holder.obtainView(convertView, R.id.mulitySlideSeekBar);

        // Every row is backed by a plan, so the position indexes mList directly.
        ColouredLightPlan colouredLightPlan = mList.get(position);
        tvName.setText(colouredLightPlan.getName());

                List<Integer> listSection = new ArrayList<>();
                List<Integer> listColor = new ArrayList<>();
                try {
                    if (!StringUtils.isEmpty(colouredLightPlan.getActs())) {
                        // Only the first act's val is used for the preview.
                        List<ColouredLightPlanAct> plans = JSON.parseArray(colouredLightPlan.getActs(), ColouredLightPlanAct.class);
                        String val = plans.get(0).getVal();
                        if (colouredLightPlan.getOid().equals(OID_DANSE)) {
                            // Strips any 0x and adds #, so "0x00FF00" is parsed as "#00FF00" and
                            // shown as one colour across 0–100.
                            listColor.add(Color.parseColor("#"+val.replace("0x", "")));
                            mulitySeekBar.setEnable(false);
                            mulitySeekBar.setRange(0, 100);
                            mulitySeekBar.initData(listSection, listColor);
                        } else if (colouredLightPlan.getOid().equals(OID_FENDUAN)) {
                            ColouredLightsDetailFragment.handleSectionDataByPlanVal(val, listColor, listSection);
                            // Falls back to 30 sections unless a light with the same epid is
                            // found; for a matching light with addr2 of 12 the bar spans 0–12.
                            int maxSection = 30;
                            if (mColouredLigtsList != null && !mColouredLigtsList.isEmpty()) {
                                for (ColouredLights colouredLight : mColouredLigtsList) {
                                    if (colouredLight.getEpid().equals(colouredLightPlan.getEpid())) {
                                        maxSection = colouredLight.getAddr2();
                                        break;
                                    }
                                }
                            }
                            mulitySeekBar.setEnable(false);
                            mulitySeekBar.setRange(0, maxSection);
                            mulitySeekBar.initData(listSection, listColor);
                        } else if (colouredLightPlan.getOid().equals(OID_DUOCAI)) {
                            ColouredLightsDetailFragment.handleMulityDataByPlanVal(val, listColor, listSection);
                            mulitySeekBar.setEnable(false);
                            mulitySeekBar.setRange(0, 100);
                            mulitySeekBar.initData(listSection, listColor);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

        tvSecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with animation first returns the row to its resting state before the
                // caller acts on the position.
                swipeRevealLayout.close(true);
                if (mSlideClickListener != null) {
                    // The button with id tv_menu_delete reports through onDelete, not
                    // onSecondBtnClick.
                    mSlideClickListener.onDelete(position);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A content tap also closes any open swipe, so tapping a half-open row settles it
                // as well as selecting it.
                swipeRevealLayout.close(true);
                if (mSlideClickListener != null) {
                    mSlideClickListener.onContentClick(position);
                }
            }
        });

        return convertView;
    }

    public void setSlideClickListener(OnSlideItemClickListener slideClickListener) {
        this.mSlideClickListener = slideClickListener;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_coloured_scene_v;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return mList == null ? 0 : mList.size();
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
