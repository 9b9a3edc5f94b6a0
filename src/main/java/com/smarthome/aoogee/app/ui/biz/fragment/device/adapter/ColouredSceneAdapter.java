/*
 * Lists a coloured light's saved scene plans as preview cards, with a trailing "管理" card that
 * opens management. Plans with a plan type show a stock picture; others are parsed from their JSON
 * acts and drawn as a read-only multi-colour seek bar whose layout depends on the plan's oid. The
 * constructor reads the home's coloured light list from StoreAppMember once, so segment plans can
 * look up their light's section count by epid. Taps reach the listener either as the chosen plan
 * or as a settings request.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.ColouredLightPlan;
import com.norteren.org.testbean.ColouredLightPlanAct;
import com.norteren.org.testbean.ColouredLights;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.device.ColouredLightsDetailFragment;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.MulitySlideSeekBar;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ColouredSceneAdapter extends ABaseAdapter {
    /**
     * Plans to display; the extra trailing row is not backed by this list.
     */
    private List<ColouredLightPlan> mList;
    private AdapterOnClickListener mAdapterOnClickListener;
    /**
     * Used only to find maxSection for OID_FENDUAN plans; fetched once when the adapter is built.
     */
    private final List<ColouredLights> mColouredLigtsList;
    private static final String OID_DANSE = "2";       //单色
    private static final String OID_FENDUAN = "5";
    private static final String OID_DUOCAI = "4";
    /**
     * Picked by the row's position, not by the plan type, so the first plans in the list map to
     * the first images.
     */
    private int[] mArrCustomLightScene = new int[] {R.mipmap.ic_coloredlights_scene_1, R.mipmap.ic_coloredlights_scene_2,
            R.mipmap.ic_coloredlights_scene_3, R.mipmap.ic_coloredlights_scene_4,
            R.mipmap.ic_coloredlights_scene_5, R.mipmap.ic_coloredlights_scene_5, R.mipmap.ic_coloredlights_scene_10,
            R.mipmap.ic_coloredlights_scene_8, R.mipmap.ic_coloredlights_scene_11, R.mipmap.ic_coloredlights_scene_7,
            R.mipmap.ic_coloredlights_scene_9   };

    public ColouredSceneAdapter(Context context, List<ColouredLightPlan> list) {
        super(context);
        mList = list;
        mColouredLigtsList = StoreAppMember.getInstance().getHomeBean(context).getColouredLigtsList();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
        View viewContent = holder.obtainView(convertView, R.id.view_content);
        ImageView ivCustom = holder.obtainView(convertView, R.id.iv_custom);
        MulitySlideSeekBar mulitySeekBar = holder.obtainView(convertView, R.id.mulitySlideSeekBar);
        ImageView ivSetting = holder.obtainView(convertView, R.id.iv_setting);
        TextView tvName = holder.obtainView(convertView, R.id.tv_name);

        if (position == getCount() - 1) {    //　最后一个显示为设置
            ivCustom.setVisibility(View.GONE);
            mulitySeekBar.setVisibility(View.GONE);
            ivSetting.setVisibility(View.VISIBLE);
            tvName.setText("管理");
        } else {
            ivSetting.setVisibility(View.GONE);
            ColouredLightPlan colouredLightPlan = mList.get(position);
            tvName.setText(colouredLightPlan.getName());
            if (!StringUtils.isEmpty(colouredLightPlan.getPlanType())) {      //有默认方案类型时显示图片
                ivCustom.setVisibility(View.VISIBLE);
                mulitySeekBar.setVisibility(View.GONE);
                ivCustom.setImageResource(mArrCustomLightScene[position]);
            } else {
                ivCustom.setVisibility(View.GONE);
                mulitySeekBar.setVisibility(View.VISIBLE);
                List<Integer> listSection = new ArrayList<>();
                List<Integer> listColor = new ArrayList<>();
                try {
                    if (!StringUtils.isEmpty(colouredLightPlan.getActs())) {
                        // Only the first act's val feeds the preview; later acts are ignored.
                        List<ColouredLightPlanAct> plans = JSON.parseArray(colouredLightPlan.getActs(), ColouredLightPlanAct.class);
                        String val = plans.get(0).getVal();
                        if (colouredLightPlan.getOid().equals(OID_DANSE)) {
                            // Any 0x is stripped and # added, so "0xFF8800" becomes "#FF8800" for
                            // Color.parseColor, giving one colour with no section breaks over a
                            // 0–100 range.
                            listColor.add(Color.parseColor("#"+val.replace("0x", "")));
                            // The bar is switched off in every branch, so the row only displays
                            // the plan.
                            mulitySeekBar.setEnable(false);
                            mulitySeekBar.setRange(0, 100);
                            mulitySeekBar.initData(listSection, listColor);
                        } else if (colouredLightPlan.getOid().equals(OID_FENDUAN)) {
                            // Fills listColor and listSection from val in place; both lists are
                            // then handed to the bar together.
                            ColouredLightsDetailFragment.handleSectionDataByPlanVal(val, listColor, listSection);
                            // Default range end when no light in mColouredLigtsList has this
                            // plan's epid; a match uses that light's addr2 instead, so a light
                            // with addr2 of 60 draws sections over 0–60.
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
                            // Same in-place fill step for the OID_DUOCAI layout, drawn over a
                            // fixed 0–100 range.
                            ColouredLightsDetailFragment.handleMulityDataByPlanVal(val, listColor, listSection);
                            mulitySeekBar.setEnable(false);
                            mulitySeekBar.setRange(0, 100);
                            mulitySeekBar.initData(listSection, listColor);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        viewContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    // The position is compared with the count at tap time, so the last row means
                    // settings.
                    if (position == getCount() - 1) {
                        mAdapterOnClickListener.onClickSetting();
                    } else {
                        // The button sound plays only for plan taps and only when a listener is
                        // set.
                        MyApplication.playBtnBeef();
                        mAdapterOnClickListener.onClick(mList.get(position));
                    }
                }
            }
        });
        return convertView;
    }

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        this.mAdapterOnClickListener = listener;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_color_scene;
    }

    @Override
    public int getCount() {
        // One row more than the plan list; a null list still shows the management card.
        return mList != null ? mList.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface AdapterOnClickListener {
        void onClick(ColouredLightPlan colouredLightPlan);
        void onClickSetting();
    }
}
