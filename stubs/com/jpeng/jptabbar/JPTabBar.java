// 替身：JPTabBar（任何仓库都不提供），按应用的调用写成：从宿主 Activity 的注解字段生成标签，与 ViewPager 联动。
package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class JPTabBar extends LinearLayout {

    private String[] titles;
    private int[] seleIcons;
    private int[] norIcons;
    private final List<TextView> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private boolean useScrollAnimate;
    private boolean useFilter;

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        readAnnotations();
        initTabs();
    }

    /**
     * 从宿主 Activity 的 @Titles/@SeleIcons/@NorIcons 字段读取标题和图标
     */
    private void readAnnotations() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        for (Class<?> cls = context.getClass(); cls != null && titles == null; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                try {
                    if (field.isAnnotationPresent(Titles.class)) {
                        field.setAccessible(true);
                        titles = (String[]) field.get(context);
                    } else if (field.isAnnotationPresent(SeleIcons.class)) {
                        field.setAccessible(true);
                        seleIcons = (int[]) field.get(context);
                    } else if (field.isAnnotationPresent(NorIcons.class)) {
                        field.setAccessible(true);
                        norIcons = (int[]) field.get(context);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initTabs() {
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index, useScrollAnimate);
                    } else {
                        setSelectTab(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        setSelectTab(0);
    }

    private void setSelectTab(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == index;
            int[] icons = selected ? seleIcons : norIcons;
            TextView tab = tabs.get(i);
            tab.setSelected(selected);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icons != null && i < icons.length ? icons[i] : 0, 0, 0);
        }
    }

    /**
     * 点击标签切换页面，页面切换时选中对应标签
     */
    public void setContainer(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectTab(position);
            }
        });
        setSelectTab(viewPager.getCurrentItem());
    }

    public void setUseScrollAnimate(boolean useScrollAnimate) {
        this.useScrollAnimate = useScrollAnimate;
    }

    public void setUseFilter(boolean useFilter) {
        // The flag is only stored and never read, so it changes nothing in this stub, unlike
        // JPTabBar, where it affects how tab icons are drawn.
        this.useFilter = useFilter;
    }
}
