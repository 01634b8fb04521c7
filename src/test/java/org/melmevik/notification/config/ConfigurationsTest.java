/*
 * Pins the list of setting keys that Configurations.getConfigurations returns: nineteen in
 * declaration order, with a known first two and last, and no changes allowed.
 */
package org.melmevik.notification.config;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationsTest {

    @Test
    void listsKeysInDeclarationOrderReadOnly() {
        final List<String> keys = Configurations.getConfigurations();
        assertEquals(19, keys.size());
        assertEquals(asList("application.send.notifications", "application.enable.sms.notifications"), keys.subList(0, 2));
        assertEquals("system.twitter.error.queue", keys.get(18));
        // Adding a key throws UnsupportedOperationException, so the list is read-only for callers.
        assertThrows(UnsupportedOperationException.class, () -> keys.add("another.key"));
    }
}
