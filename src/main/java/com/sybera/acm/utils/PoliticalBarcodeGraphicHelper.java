/*
 * Turns party results into pairs of each result and its share of all members as a percentage,
 * ordered from the largest share to the smallest. A null list, or a total of zero or less, yields
 * an empty list.
 */
package com.sybera.acm.utils;

import androidx.core.util.Pair;

import com.sybera.acm.obj.PoliticalPartyResult;

import java.util.ArrayList;

public class PoliticalBarcodeGraphicHelper {

    private PoliticalBarcodeGraphicHelper() {
    }

    public static ArrayList<Pair<PoliticalPartyResult, Float>> calculate(ArrayList<PoliticalPartyResult> politicalPartyResults, int politicalCompositionTotalMembers) {
        ArrayList<Pair<PoliticalPartyResult, Float>> sortedPoliticalPartysResultsWithPercents = new ArrayList<>();
        if (politicalPartyResults != null && politicalCompositionTotalMembers > 0) {
            for (PoliticalPartyResult politicalPartyResult : politicalPartyResults) {
                // The product is computed in int before the float division: 7 members out of 20
                // gives 700 / 20f = 35.0.
                float politicalPartyGraphicWidthPercent = (politicalPartyResult.getPartyMembersNumber() * 100) / (float) politicalCompositionTotalMembers;
                insertSorted(sortedPoliticalPartysResultsWithPercents, new Pair<>(politicalPartyResult, politicalPartyGraphicWidthPercent));
            }
        }
        return sortedPoliticalPartysResultsWithPercents;
    }

    // Keeps the list in descending order of percentage
    private static void insertSorted(ArrayList<Pair<PoliticalPartyResult, Float>> sortedList, Pair<PoliticalPartyResult, Float> politicalPartyResultPair) {
        int finalIndex = 0;
        if (sortedList.size() > 0) {
            int index = 0;
            // Stops at the first element with a strictly smaller percentage, so equal shares go
            // after earlier ones and keep their input order; for example, inserting 30 into [50,
            // 30] lands at index 2.
            while (index < sortedList.size() && !(politicalPartyResultPair.second > sortedList.get(index).second)) {
                index++;
            }
            finalIndex = index;
        }
        sortedList.add(finalIndex, politicalPartyResultPair);
    }
}
