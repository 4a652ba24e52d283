/*
 * Checks the JSON command that STlsad builds for map layers, read back through
 * getLastCustomCommand as a DEVAD module with PARAMETER.LAYERINFO. Adding a layer of type 4
 * carries RULE and RADIUS. Updating it to type 2 leaves both out.
 */
package com.symetia.netdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetia.common.STResponseData;

import org.junit.Test;

public class STlsadTest {

    /**
     * Fails the calling test unless the last command's MODULE is DEVAD, then returns its layer
     * object.
     */
    private static JsonObject layerInfo(STlsad lsad) {
        JsonObject cmd = JsonParser.parseString(lsad.getLastCustomCommand()).getAsJsonObject();
        assertEquals("DEVAD", cmd.get("MODULE").getAsString());
        return cmd.getAsJsonObject("PARAMETER").getAsJsonObject("LAYERINFO");
    }

    @Test
    public void layerCommandsSendRuleAndRadiusOnlyWhereTheyApply() {
        STlsad lsad = STlsad.getInstance();

        STResponseData answer = lsad.addMapLayer("M1", 4, 7, 0, 50);
        assertEquals(0, answer.getError());
        assertTrue(answer.getData().contains("MAPLAYERADD"));
        JsonObject traffic = layerInfo(lsad);
        assertEquals(7, traffic.get("RULE").getAsInt());
        assertEquals(50, traffic.get("RADIUS").getAsInt());

        // The result of updateMapLayer is not checked; only the command it leaves behind is.
        lsad.updateMapLayer("M1", 2, 7, 1, 50);
        JsonObject other = layerInfo(lsad);
        assertEquals(2, other.get("LAYERTYPE").getAsInt());
        assertEquals(1, other.get("AREATYPE").getAsInt());
        assertFalse(other.has("RULE"));
        assertFalse(other.has("RADIUS"));
    }
}
