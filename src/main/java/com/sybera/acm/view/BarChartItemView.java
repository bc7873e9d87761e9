/*
 * Draws one row of a bar chart: a party name, its member count, and a bar whose width is the
 * party's share of the total members times the width offered to this row.
 * buildFromPoliticalPartyResult must run before the first measure pass, because onMeasure reads
 * the stored result and divides by the stored total.
 */
package com.sybera.acm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybera.acm.R;
import com.sybera.acm.obj.PoliticalPartyResult;

public final class BarChartItemView extends LinearLayout {

    private PoliticalPartyResult politicalPartyResult;
    private int politicalCompositionMembersTotal;
    /**
     * A single instance, created in init, given to the bar in buildFromPoliticalPartyResult, and
     * resized in every onMeasure.
     */
    private LayoutParams layoutParams;

    public BarChartItemView(Context context) {
        super(context);
        init();
    }

    public BarChartItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChartItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BarChartItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_barchart_item, this);
        // Starts with zero width; the real width is set in onMeasure.
        layoutParams = new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.barview_height));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rootLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Uses truncating integer arithmetic: 7 members out of 20 in a 1080 px row gives 7560 / 20
        // = 378 px. The total must be non-zero.
        int barWidth = (politicalPartyResult.getPartyMembersNumber() * rootLayoutWidth) / politicalCompositionMembersTotal;
        // The bar already holds these params, so the new width needs no further layout pass
        layoutParams.width = barWidth;
        layoutParams.gravity = Gravity.LEFT;
        // The row itself is measured with the full spec it was offered; only the bar is narrowed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void buildFromPoliticalPartyResult(PoliticalPartyResult politicalPartyResult, int politicalCompositionMembersTotal) {
        this.politicalPartyResult = politicalPartyResult;
        this.politicalCompositionMembersTotal = politicalCompositionMembersTotal;
        ((TextView)findViewById(R.id.politicalPartyNameTV)).setText(politicalPartyResult.getPoliticalPartyName());
        ((TextView)findViewById(R.id.numMembersTV)).setText(politicalPartyResult.getPartyMembersNumber()+"");
        findViewById(R.id.barView).setLayoutParams(layoutParams);
    }
}
