/*
 * Checks how ParamParser turns duration, view and count texts into whole numbers, with 0 for text
 * it cannot read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The numbers in the texts the site shows. */
@RunWith(RobolectricTestRunner.class)
public class ParamParserTest {

    @Test
    public void parseDuration_minutesAndHours_elseZero() {
        // Colon fields read from the right as seconds, minutes and hours: 4 × 60 + 5 = 245 and
        // 3600 + 2 × 60 + 3 = 3723.
        assertEquals(245, ParamParser.parseDuration("4:05"));
        assertEquals(3723, ParamParser.parseDuration("1:02:03"));
        assertEquals(0, ParamParser.parseDuration(""));
        assertEquals(0, ParamParser.parseDuration("LIVE"));
    }

    @Test
    public void parseViewsAndCount_groupingAndUnits_elseZero() {
        assertEquals(1234567, ParamParser.parseViews("1,234,567 views"));
        // A K or M suffix scales the decimal: 1.2 × 1,000,000 and 3.4 × 1,000.
        assertEquals(1200000, ParamParser.parseViews("1.2M views"));
        assertEquals(3400, ParamParser.parseViews("3.4K views"));
        assertEquals(0, ParamParser.parseViews("No views"));
        assertEquals(0, ParamParser.parseViews(""));
        assertEquals(35, ParamParser.parseCount("35 videos"));
        assertEquals(1234, ParamParser.parseCount("1,234 videos"));
    }
}
