/*
 * Checks JSONParser.getBusinessObject filling a Committee whose members field is a list of
 * BusinessObject. An array fills the list in order, a single object becomes a one-element list,
 * and a value of another kind leaves the field null. Input that is empty or not JSON gives a null
 * result rather than an exception.
 */
package com.library.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.library.basemodels.BusinessObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    public static class Committee extends BusinessObject {
        List<BusinessObject> members;
    }

    private static Committee parse(String json) {
        return (Committee) JSONParser.getBusinessObject(json, Committee.class);
    }

    @Test
    public void aListFieldTakesAnArrayOrASingleObject() {
        List<BusinessObject> members = parse("{\"members\":[{\"id\":\"1\"},{\"id\":\"2\"}]}").members;
        assertEquals(2, members.size());
        assertEquals("2", members.get(1).getId());

        // A lone object where a list is declared is wrapped as the list's only element.
        members = parse("{\"members\":{\"id\":\"3\"}}").members;
        assertEquals(1, members.size());
        assertEquals("3", members.get(0).getId());

        assertNull(parse("{\"members\":5}").members);
        assertNull(parse(""));
        assertNull(parse("not json"));
    }
}
