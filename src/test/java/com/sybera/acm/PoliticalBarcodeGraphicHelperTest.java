/*
 * Unit-tests PoliticalBarcodeGraphicHelper.calculate. Given party results and a total member
 * count, it must pair each party with its percentage of that total. Larger shares come first,
 * equal shares keep their input order, and a zero total gives nothing at all.
 */
package com.sybera.acm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.sybera.acm.obj.PoliticalPartyResult;
import com.sybera.acm.utils.PoliticalBarcodeGraphicHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoliticalBarcodeGraphicHelperTest {

    /**
     * Builds a result through Gson from a JSON object holding the party name and, as a JSON string
     * value, its member count.
     */
    private static PoliticalPartyResult party(String name, int members) {
        return new Gson().fromJson("{\"partit_membres\":\"" + name + "\",\"nombre_membres_partit\":\"" + members + "\"}",
                PoliticalPartyResult.class);
    }

    @Test
    public void sharesArePercentOfTotalLargestFirstTiesInInputOrder() {
        ArrayList<PoliticalPartyResult> parties = new ArrayList<>(List.of(party("A", 4), party("B", 8), party("C", 8)));

        List<Pair<PoliticalPartyResult, Float>> shares = PoliticalBarcodeGraphicHelper.calculate(parties, 20);

        assertEquals(3, shares.size());
        assertEquals("B", shares.get(0).first.getPoliticalPartyName());
        assertEquals("C", shares.get(1).first.getPoliticalPartyName());
        assertEquals("A", shares.get(2).first.getPoliticalPartyName());
        // With a total of 20, B and C get 8 / 20 × 100 = 40 and A gets 4 / 20 × 100 = 20. A delta
        // of 0 means the floats must match exactly.
        assertEquals(40f, shares.get(0).second, 0f);
        assertEquals(40f, shares.get(1).second, 0f);
        assertEquals(20f, shares.get(2).second, 0f);
        // The same parties with a total of 0 must give an empty list.
        assertTrue(PoliticalBarcodeGraphicHelper.calculate(parties, 0).isEmpty());
    }
}
