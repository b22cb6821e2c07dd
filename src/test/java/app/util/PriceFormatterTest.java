/*
 * Checks how PriceFormatter turns billing SkuDetails built from JSON into display strings, with
 * the default locale fixed to US so the symbols and separators are predictable. It also checks
 * that the plus feature list includes free chat only when asked.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.SkuDetails;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceFormatterTest {

    @Before
    public void setUp() {
        // Without this, the currency symbol and decimal separator would depend on the machine's
        // locale.
        Locale.setDefault(Locale.US);
    }

    private static SkuDetails sku(long micros, String currency) throws Exception {
        // price_amount_micros is in millionths of the currency unit, so 4990000 is 4.99.
        return new SkuDetails("{\"productId\":\"coins\",\"type\":\"inapp\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"" + currency + "\"}");
    }

    @Test
    public void formatsPriceFromProduct() throws Exception {
        assertEquals("$4.99", PriceFormatter.formatSinglePrice(sku(4990000, "USD")));
        assertEquals("", PriceFormatter.formatSinglePrice(null));
    }

    @Test
    public void dividedLongPriceRoundsUpWithoutDecimals() throws Exception {
        // 12.99 divided by 3 is 4.33, rounded up with no decimals to $5; divided by 1, 12.99
        // rounds up to $13.
        assertEquals("$5", PriceFormatter.formatPrice(sku(12990000, "USD"), 3));
        assertEquals("$13", PriceFormatter.formatPrice(sku(12990000, "USD"), 1));
    }

    @Test
    public void unknownCurrencyFallsBackToDollars() throws Exception {
        assertEquals("$4.99", PriceFormatter.formatSinglePrice(sku(4990000, "XYZ")));
    }

    @Test
    public void freeChatIsListedOnlyWhenEnabled() {
        int without = PriceFormatter.getPlusFeatureDescriptions(RuntimeEnvironment.getApplication(), false).size();
        assertEquals("Chat with anyone for free",
                PriceFormatter.getPlusFeatureDescriptions(RuntimeEnvironment.getApplication(), true).get(0));
        // Without free chat there are eight descriptions; with it, free chat comes first.
        assertEquals(8, without);
    }
}
