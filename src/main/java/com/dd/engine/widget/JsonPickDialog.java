/*
 * Shows a bottom-sheet picker with one wheel per level of a nested name tree parsed from JSON, and
 * reports the chosen path. setData parses the text into a title and a KVBean list, counts the
 * levels, adds that many wheels and binds each to the first branch of the level above. It needs
 * the content view bound first, because it writes titleView and adds to wheelContainer.
 * selectedIndexes holds one index per wheel; onChanged, which receives events from every wheel,
 * updates it and rebuilds all deeper wheels for the new path. On sure the path is walked again
 * through selectedIndexes to build the listener's result, and on cancel the listener gets
 * onCancel.
 */
package com.dd.engine.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.engine.R;
import com.dd.engine.bean.KVBean;
import com.dd.engine.bean.SelectBean;
import com.dd.engine.utils.FastJsonUtil;
import com.dd.engine.widget.wheel.OnWheelChangedListener;
import com.dd.engine.widget.wheel.WheelView;
import com.dd.engine.widget.wheel.adapter.AppAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 业务集合
 */
public class JsonPickDialog extends BaseAnimDialog implements View.OnClickListener, OnWheelChangedListener {

    private Context context;
    private LinearLayout wheelContainer;
    private TextView cancelView;
    private TextView sureView;
    private TextView titleView;

    private ArrayList<WheelView> wheels = new ArrayList<>();
    /**
     * Top level of the tree; the getValue of each KVBean holds the list one level down.
     */
    private ArrayList<KVBean> dataItems = new ArrayList<>();
    /**
     * Number of wheels, equal to the depth of the chain of first items counted by parseLevelCount.
     */
    private int levelCount = 0;
    /**
     * Null until bindAdapters runs; afterwards one entry per wheel, read by getResultString,
     * getResultJson and getItemsAtLevel.
     */
    private int[] selectedIndexes = null;

    private SelectResultListener resultListener;

    public JsonPickDialog(Context context) {
        super(context);
        initDialog(context);
    }

    public interface SelectResultListener {
        void onSure(String result);
        void onSure(JSONArray jsonArray);
        void onCancel();
    }

    public void setSelectResultListener(SelectResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wheelview, null);
        bindViews(contentView);
        return contentView;
    }

    private void initDialog(Context context) {
        setAnimType(AnimType.BOTTOM_ENTER_BOTTOM_EXIT);
        setCanceledOnTouchOutside(true);
        this.context = context;
    }


    private void bindViews(View contentView) {
        wheelContainer = (LinearLayout) contentView.findViewById(R.id.wheel_view_lay);
        cancelView = (TextView) contentView.findViewById(R.id.wheel_view_cancel);
        sureView = (TextView) contentView.findViewById(R.id.wheel_view_sure);
        titleView = (TextView) contentView.findViewById(R.id.wheel_view_title);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Order matters: parseLevelCount fills dataItems and levelCount, createWheels builds
     * levelCount wheels, and bindAdapters needs both the wheels and the data.
     */
    public void setData(String dataStr) {
        levelCount = parseLevelCount(dataStr);
        createWheels();
        bindAdapters();
    }

    private int parseLevelCount(String dataStr) {
        SelectBean selectBean = FastJsonUtil.parseObject(dataStr, SelectBean.class);

        titleView.setText(selectBean.getTitle());
        dataItems = selectBean.getData();
        int levelCount = 0;
        ArrayList<KVBean> currentItems = selectBean.getData();
        // Depth is measured only along the first item of each level. For example, if the first
        // item has children and the first child has none, the count is 2. Every getValue on that
        // path must be non-null, and empty data gives 0 wheels. A shallower item picked later
        // leaves the deeper wheels empty.
        while (currentItems.size() > 0) {
            levelCount++;
            currentItems = currentItems.get(0).getValue();
        }

        return levelCount;
    }

    /**
     * 动态添加wheel
     */
    private void createWheels() {
        for (int i = 0; i < levelCount; i++) {
            WheelView wheelView = new WheelView(context);
            int itemHeight = 600;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, itemHeight);
            layoutParams.weight = 1;
            wheelView.setLayoutParams(layoutParams);
            wheelView.setId(i);
            // The dialog itself is the listener for every wheel, so onChanged has to find which
            // wheel moved by comparing references.
            wheelView.addChangingListener(this);

            wheelView.setVisibleItems(5);

            wheelContainer.addView(wheelView);
            wheels.add(wheelView);
        }
    }

    /**
     * 根据数据层级 各自设置自己的Adapter
     */
    private void bindAdapters() {
        selectedIndexes = new int[levelCount]; // holds selected index of each wheel for each column

        ArrayList<KVBean> items = new ArrayList<>();
        for (int i = 0; i < wheels.size(); i++) {
            if (i == 0) {
                items = dataItems;
            } else { // take subitem of first item in list of previous wheel
                // Follows item 0 at every level, the same chain parseLevelCount measured, so each
                // wheel starts with a non-empty list.
                items = items.get(0).getValue();
            }
            WheelView wheelView = wheels.get(i);
            AppAdapter appAdapter = new AppAdapter(context, items, wheelView);
            wheelView.setViewAdapter(appAdapter);
            wheelView.setCurrentItem(0);
            // Matches the wheel's initial item, so a sure tap without scrolling returns the path
            // of first items.
            selectedIndexes[i] = 0; // set current selection to 0
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wheel_view_sure) {
            if (resultListener != null) {
                if("newjfb2".equals("dtb_mpos") || "newjfb2".equals("jf_weex_app_test") || "newjfb2".equals("dianshua2") || "newjfb2".equals("umi")){
                    resultListener.onSure(getResultJson());
                }else{
                    resultListener.onSure(getResultString());
                }
            }
        } else if (v.getId() == R.id.wheel_view_cancel) {
            if (resultListener != null) {
                resultListener.onCancel();
            }
        }
        // Runs after either button, whether or not a listener is set.
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // A touch outside or the back key cancels the dialog; the listener hears of it as from the
    // cancel button.
    @Override
    public void cancel() {
        if (resultListener != null) {
            resultListener.onCancel();
        }
        super.cancel();
    }


    /**
     * 把每个输入框得到的信息合并为一个string
     */
    private String getResultString() {
        if ("newjfb2".equals("kdb")) {
            JSONArray mResultJson = new JSONArray();
            JSONObject mJSONObject = null;
            try{
                ArrayList<KVBean> currentArrayList = dataItems;
                for (int i = 0; i < levelCount && selectedIndexes[i] < currentArrayList.size(); i++) {
                    String name = currentArrayList.get(selectedIndexes[i]).getName();
                    String code = currentArrayList.get(selectedIndexes[i]).getCode();
                    currentArrayList = currentArrayList.get(selectedIndexes[i]).getValue();
                    mJSONObject = new JSONObject();
                    mJSONObject.put("name",name);
                    mJSONObject.put("code",code);
                    mResultJson.put(mJSONObject);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            return mResultJson.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            ArrayList<KVBean> currentArrayList = dataItems;
            // This walks down from the top level, with each selection indexing the children of the
            // previous pick. It stops where the picked branch has no deeper level.
            for (int i = 0; i < levelCount && selectedIndexes[i] < currentArrayList.size(); i++) {
                String name = currentArrayList.get(selectedIndexes[i]).getName();
                // Example: picks "A" and then "A1" build "A|A1|", and the trailing bar is removed
                // below to give "A|A1".
                builder.append(name + "|");
                currentArrayList = currentArrayList.get(selectedIndexes[i]).getValue();
            }
            String result = builder.toString();
            // With levelCount 0 or an empty first level nothing is appended, so "" is returned.
            if (result.endsWith("|")) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }
    }

    /**
     * 把每个输入框得到的信息合并为一个Json
     */
    private JSONArray getResultJson(){
        // Each level adds one object with the picked item's name and code, in order from the top,
        // e.g. [{"name":"A","code":"1"},{"name":"A1","code":"11"}].
        JSONArray mResultJson = new JSONArray();
        JSONObject mJSONObject = null;
        try{
            ArrayList<KVBean> currentArrayList = dataItems;
            // The size check ends the walk when the chosen branch has fewer children than the
            // recorded index, including when it has none.
            for (int i = 0; i < levelCount && selectedIndexes[i] < currentArrayList.size(); i++) {
                String name = currentArrayList.get(selectedIndexes[i]).getName();
                String code = currentArrayList.get(selectedIndexes[i]).getCode();
                currentArrayList = currentArrayList.get(selectedIndexes[i]).getValue();
                mJSONObject = new JSONObject();
                mJSONObject.put("name",name);
                mJSONObject.put("code",code);
                mResultJson.put(mJSONObject);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return mResultJson;
    }

    /**
     * Finds the list for the wheel at level by following the recorded index of each level above it
     * from the top; level 0 is the top list itself.
     */
    private ArrayList<KVBean> getItemsAtLevel(int level, int currentWheelSelection) {
        if (level == 0) {
            return dataItems;
        } else {
            ArrayList<KVBean> items = new ArrayList<>();
            ArrayList<KVBean> tempCurrentArrayList = dataItems;
            for (int i = 0; i < level; i++) {
                // Below a branch that ends early the wheel is empty.
                if (selectedIndexes[i] >= tempCurrentArrayList.size()) {
                    return items;
                }
                tempCurrentArrayList = tempCurrentArrayList.get(selectedIndexes[i]).getValue();
            }
            items = tempCurrentArrayList;
            return items;
        }
    }

    /**
     * wheel滚动 相关联的wheel滚动将会联动
     * @param wheel
     * @param oldValue
     * @param newValue
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // Finds the wheel that moved, records its index, then gives every wheel to its right a
        // fresh adapter for the new path and resets it to item 0.
        for (int i = 0; i < wheels.size(); i++) {
            if (wheel == wheels.get(i)) {
                int currentWheelSelection = wheels.get(i).getCurrentItem();
                selectedIndexes[i] = currentWheelSelection;
                for (int z = i + 1; z <= wheels.size() - 1; z++) {
                    // For example, moving wheel 0 to item 2 rebuilds wheel 1 from the children of
                    // top-level item 2, since getItemsAtLevel(1) reads selectedIndexes[0].
                    AppAdapter adapter = new AppAdapter(context, getItemsAtLevel(z, currentWheelSelection), wheels.get(z));
                    wheels.get(z).setViewAdapter(adapter);
                    wheels.get(z).setCurrentItem(0);
                }
            }
        }
    }
}
