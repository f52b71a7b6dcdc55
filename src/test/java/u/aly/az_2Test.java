/*
 * Checks that codes 0, 1 and 2 find MALE, FEMALE and UNKNOWN in that order, and that codes outside
 * that range, such as 5 and -1, find null.
 */
package u.aly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class az_2Test {

    @Test
    public void gendersMapToCodesAndBack() {
        az_2[] genders = {az_2.MALE, az_2.FEMALE, az_2.UNKNOWN};
        for (int code = 0; code < genders.length; code++) {
            assertEquals(genders[code], az_2.findByValue(code));
            assertEquals(code, az_2.findByValue(code).a());
        }
        assertNull(az_2.findByValue(5));
        assertNull(az_2.findByValue(-1));
    }
}
