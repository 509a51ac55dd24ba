/*
 * Runs MenuGridAdapter in a four-column grid inside a plain Activity, over eight items. Each item
 * is a SparseArray with the label under key 0 and a drawable id under key 1. The adapter must show
 * the label with the icon on top, and the top and bottom padding of the first row must be swapped
 * on the second.
 */
package com.renrera.browse.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.widget.TextView;

import com.renrera.browse.AppRule;
import com.renrera.browse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MenuGridAdapterTest {

    @Test
    public void twoRowsShowLabelsWithIconsOnTopAndMirroredPadding() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<SparseArray<Object>> items = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            SparseArray<Object> item = new SparseArray<>();
            item.put(0, "item" + i);
            item.put(1, R.drawable.browse_ic_home);
            items.add(item);
        }
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        grid.setAdapter(new MenuGridAdapter(activity, items));
        activity.setContentView(grid);
        AppRule.idle();
        float density = activity.getResources().getDisplayMetrics().density;
        // Positions 0 and 3 are the ends of the first row, and 4 and 7 the ends of the second.
        for (int position : new int[]{0, 3, 4, 7}) {
            TextView label = (TextView) grid.findViewHolderForAdapterPosition(position).itemView;
            boolean firstRow = position < 4;
            assertEquals("item" + position, label.getText().toString());
            // Index 1 of getCompoundDrawables is the top drawable and index 0 the left one.
            assertNotNull(label.getCompoundDrawables()[1]);
            assertNull(label.getCompoundDrawables()[0]);
            // dp are converted as (int)(dp * density + 0.5), the same as DensityUtils.dp2px; at
            // density 1.5, 30 dp is 45 px and 15 dp is (int) 23.0 = 23 px.
            assertEquals((int) ((firstRow ? 30 : 15) * density + 0.5f), label.getPaddingTop());
            assertEquals((int) ((firstRow ? 15 : 30) * density + 0.5f), label.getPaddingBottom());
        }
    }
}
