/*
 * Checks that clearConfig empties the service's config store map, while its client still holds the
 * very configuration object given to applyConfiguration.
 */
package app.utility.config;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilityServiceTest {
    @Test
    public void clearConfigEmptiesStoreButClientKeepsConfiguration() {
        UtilityService service = new UtilityService();
        UtilityServiceConfiguration configuration = new UtilityServiceConfiguration(5, 9);
        service.applyConfiguration(configuration);
        service.getConfigStoreValue().put("interval", 30);
        service.clearConfig();
        assertTrue(service.getConfigStoreValue().isEmpty());
        // assertSame compares identity, so a client holding an equal copy would fail.
        assertSame(configuration, service.getClient().getConfiguration());
    }
}
