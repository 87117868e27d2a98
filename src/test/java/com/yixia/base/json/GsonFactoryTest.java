/*
 * Parses JSON into one class with int, long, float, double and Integer fields through the shared
 * Gson. Null, empty, non-numeric or malformed values must read as 0. Quoted and plain numbers must
 * both read as numbers.
 */
package com.yixia.base.json;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Server numbers may come as null, "" or text: GsonFactory reads them as 0 instead of failing the
 * whole reply.
 */
public class GsonFactoryTest {

    static class Counts {
        int i;
        long l;
        float f;
        double d;
        Integer boxed;
    }

    @Test
    public void oddNumbersReadAsZero() {
        Counts odd = GsonFactory.getGson().fromJson("{\"i\":null,\"l\":\"\",\"f\":\"x\",\"d\":\"1.5.2\",\"boxed\":\"1.5\"}", Counts.class);
        assertEquals(0, odd.i);
        assertEquals(0L, odd.l);
        assertEquals(0f, odd.f, 0f);
        assertEquals(0d, odd.d, 0d);
        // The boxed field also gets 0, not null. The text "1.5" counts as unreadable for an
        // Integer.
        assertEquals(Integer.valueOf(0), odd.boxed);

        Counts quoted = GsonFactory.getGson().fromJson("{\"i\":\"12\",\"l\":34,\"f\":\"1.5\",\"d\":2.25,\"boxed\":7}", Counts.class);
        assertEquals(12, quoted.i);
        assertEquals(34L, quoted.l);
        assertEquals(1.5f, quoted.f, 0f);
        assertEquals(2.25d, quoted.d, 0d);
        assertEquals(Integer.valueOf(7), quoted.boxed);
    }
}
