/*
 * Tests HttpUtil's requests against an address the tests expect to refuse connections, so only the
 * failure results are checked. query accepts just the two method strings it defines and throws
 * IllegalArgumentException for any other. A failed GET or POST gives a result flagged false,
 * status code zero and a null body, while queryStream reports even a failure as a successful
 * byte-array result with empty bodies.
 */
package jp.syronor.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /** GET_METHOD and POST_METHOD as the hidden-string stand-in hands them back. */
    private static final String GET = "346c76acc55019b536b4c3991ed0dd2c";
    private static final String POST = "6c9a6666e140ca78ea85d18b6b30e185";
    /**
     * Port 1 on localhost is used so the connection is expected to fail at once.
     */
    private static final String CLOSED_PORT = "http://localhost:1/save";

    @Test(expected = IllegalArgumentException.class)
    public void queryRejectsOtherMethods() {
        // A method other than the two defined ones is rejected with IllegalArgumentException.
        HttpUtil.query("PUT", CLOSED_PORT, null, null, null);
    }

    @Test
    public void aFailedQueryGivesNoResult() {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", "1");
        for (String method : new String[]{GET, POST}) {
            // The same parameters are passed twice, so both GET and POST are checked with
            // identical input.
            HttpUtil.HttpResult result = HttpUtil.query(method, CLOSED_PORT, param, param, null);
            assertFalse(result.result);
            assertEquals(0, result.statusCode);
            assertNull(result.body);
        }
    }

    @Test
    public void aFailedStreamQueryStillGivesAnEmptyByteArrayResult() {
        HttpUtil.HttpResult result = HttpUtil.queryStream(CLOSED_PORT, new byte[]{1, 2});
        // Even when the connection fails, queryStream marks the result true and as a byte-array
        // result, with an empty body and an empty byte array rather than nulls.
        assertTrue(result.result);
        assertTrue(result.isByteArrayResult);
        assertEquals("", result.body);
        assertArrayEquals(new byte[0], result.byteArrayBody);
    }
}
