/*
 * Checks MidwareHelper's static functions. formatCameraList decides which devices count as cameras
 * and how their fields map. config parses the project info, and setRoles logs the role. parseMsg
 * and savaRtData fill a cache keyed by devno. configure and rtdataCache are shared static state,
 * so both are reset before every test.
 */
package com.cynonex.envp.monitor

import com.cynonex.envp.PROJECT_INFO
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MidwareHelperTest {
    @Before
    fun reset() {
        MidwareHelper.configure = null
        MidwareHelper.rtdataCache.clear()
    }

    @Test
    fun formatCameraListTakesTheCamerasByItsRules() {
        // "a" is taken for its #CAMERA id and "b" for its camera type. The sensor "c" and "d",
        // whose id has lowercase #camera, are left out.
        val devices = """[
          {"id":"a#CAMERA","name":"A","serial":"S1","hub_serial":"H1","hub_index":0,"connect_type":"slb","vcode":"V1"},
          {"id":"b","type":"camera","serial":"S2","hub_serial":"H2","hub_index":1,"connect_type":"SLB","vcode":"V2"},
          {"id":"c","type":"sensor"},
          {"id":"d#camera","serial":"S3"}
        ]"""
        // For these four projects hub_index is raised by one (0 and 1 become 1 and 2). Any other
        // project, such as "other", keeps hub_index as given.
        for (project in listOf("gjjkzx", "lzfybf", "cdhg", "btmlszps")) {
            assertEquals(listOf(1, 2), MidwareHelper.formatCameraList(project, "e1", devices).map { it.hubIndex })
        }
        val cameras = MidwareHelper.formatCameraList("other", "e9", devices)
        assertEquals(listOf(0, 1), cameras.map { it.hubIndex })
        assertEquals(listOf("a#CAMERA", "b"), cameras.map { it.id })
        // A device without a name gets an empty name.
        assertEquals(listOf("A", ""), cameras.map { it.name })
        // Only lowercase "slb" maps to SLB; the uppercase "SLB" of device b maps to HUB.
        assertEquals(listOf(DeviceCamera.CameraConnectType.SLB, DeviceCamera.CameraConnectType.HUB), cameras.map { it.connectType })
        assertEquals(listOf("S1" to "H1", "S2" to "H2"), cameras.map { it.deviceSerial to it.hubSerial })
        // endpointID is taken from the call's argument (e9), not from the device data.
        assertEquals(listOf("V1" to "e9", "V2" to "e9"), cameras.map { it.vCode to it.endpointID })

        val withoutVcode = """[{"id":"x#CAMERA","serial":"S","hub_serial":"H","hub_index":0,"connect_type":"hub"}]"""
        // A camera without vcode throws instead of being skipped.
        assertThrows(JSONException::class.java) { MidwareHelper.formatCameraList("other", "e1", withoutVcode) }
    }

    @Test
    fun beforeAnyConfigurationTheValuesAreEmpty() {
        assertEquals("", MidwareHelper.ezAppKey())
        assertEquals("", MidwareHelper.ezToken())
        assertNull(MidwareHelper.getEndpoint("e1"))
        MidwareHelper.setRoles("admin")
        assertTrue(ShadowLog.getLogsForTag(MidwareHelper.TAG).none { it.msg.startsWith("set role") })
    }

    @Test
    fun configKeepsOnlyAValidConfiguration() {
        MidwareHelper.config(PROJECT_INFO, "13800000000")
        // A config that fails to parse throws and keeps the earlier configuration, which is why
        // key-1 and token-1 still read back.
        assertThrows(JSONException::class.java) { MidwareHelper.config("{not json", "13900000000") }
        assertEquals("key-1", MidwareHelper.ezAppKey())
        assertEquals("token-1", MidwareHelper.ezToken())

        MidwareHelper.setRoles("admin")
        // The role is logged joined to the project id, as prj1_admin.
        assertTrue(ShadowLog.getLogsForTag(MidwareHelper.TAG).any { it.msg == "set role: prj1_admin" })
        val endpoint = JSONObject()
        // endpoints is a public map, and getEndpoint returns the very instance stored in it.
        MidwareHelper.endpoints["e1"] = endpoint
        assertSame(endpoint, MidwareHelper.getEndpoint("e1"))

        // Project info without the app key fields throws.
        assertThrows(JSONException::class.java) { MidwareHelper.config("""{"id":"prj2"}""", "13900000000") }
    }

    @Test
    fun messagesAreParsedAndCachedByDevno() {
        // Pairs are split on commas and then on "=".
        assertEquals(mapOf("devno" to "5", "t" to "20"), MidwareHelper.parseMsg("devno=5,t=20"))
        // When a key repeats, the later value wins.
        assertEquals(mapOf("t" to "30"), MidwareHelper.parseMsg("t=20,t=30"))
        // A pair without "=" throws IndexOutOfBoundsException instead of being skipped.
        assertThrows(IndexOutOfBoundsException::class.java) { MidwareHelper.parseMsg("devno=5,broken") }

        MidwareHelper.savaRtData("devno=5,t=20")
        MidwareHelper.savaRtData("devno=6,t=1")
        // Entries are keyed by devno, so this message replaces the first devno 5 entry and the
        // cache keeps 2 entries.
        MidwareHelper.savaRtData("devno=5,t=21")
        assertEquals(mapOf("devno" to "5", "t" to "21"), MidwareHelper.rtdataCache["5"])
        assertEquals(2, MidwareHelper.rtdataCache.size)
    }
}
