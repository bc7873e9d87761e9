/*
 * Stacks one BarChartItemView per party result in a vertical column, each sized against the same
 * member total. A null or empty list adds nothing.
 */
package com.sybera.acm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sybera.acm.obj.PoliticalPartyResult;

import java.util.List;

public final class BarChartView extends LinearLayout {

    public BarChartView(Context context) {
        super(context);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Appends rows without removing existing ones, so a second call adds a second set. The total
     * is passed to every row and must be non-zero before layout.
     */
    public void buildFromPoliticalPartyResults(List<PoliticalPartyResult> politicalPartyResults, int politicalCompositionMembersTotal) {
        if (politicalPartyResults != null && politicalPartyResults.size() > 0) {
            for (PoliticalPartyResult politicalPartyResult : politicalPartyResults) {
                BarChartItemView barItemView = new BarChartItemView(getContext());
                // Built before addView, so each row has its data before it can be measured.
                barItemView.buildFromPoliticalPartyResult(politicalPartyResult, politicalCompositionMembersTotal);
                addView(barItemView);
            }
        }
    }
}
