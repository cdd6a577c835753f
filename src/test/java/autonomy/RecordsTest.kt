/*
 * Checks the JSON forms of the station and KDS records with kotlinx serialization: roundTrip
 * decodes a fixture, re-encodes it and demands the very same text, and the tests add field checks,
 * defaults and refusals.
 */
package autonomy

import app.kds.KdsCooksState
import app.kds.KdsStationMeta
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The station and KDS records: each decodes from its stored JSON and encodes back to the same text. */
class RecordsTest {
    /**
     * With the default Json, fields at their default values are not written, so a fixture must
     * name fields in declaration order and leave out any field holding its default, or the texts
     * differ.
     */
    private fun <T> roundTrip(serializer: KSerializer<T>, json: String): T {
        val value = Json.decodeFromString(serializer, json)
        assertEquals(json, Json.encodeToString(serializer, value))
        return value
    }

    /**
     * Every kit field is given; the refusal test reuses it with email cut out.
     */
    private val kit = """{"localStaffId":"ls1","name":"Ana","email":"ana@example.com","roleId":"cook","roleVersion":2,""" +
        """"generation":3,"adminRoot":"root","issuance":"iss","child":"ch","pin":"h","installationId":"inst","createdAtMs":5}"""

    @Test
    fun stationStateWithItsGrantsKitsAndClock() {
        val station = roundTrip(StationState.serializer(),
            """{"iss":"https://issuer.example","ownerId":"o1","trustVersion":4,"revocations":["k9"],""" +
                """"people":[{"kind":"staff","id":"p1","grant":"g1","pin":"1234"},{"kind":"admin","id":"p2","grant":"g2"}],""" +
                """"localStaff":[$kit],"clock":{"highWaterMs":900,"anchorBootId":"b1",""" +
                """"checks":[{"atMs":800,"by":"server","previousHighWaterMs":700,"reason":"sync"}]}}""")
        // The second grant has no pin, so pin has a default and is left out when encoded.
        assertEquals(listOf(PersonGrant("staff", "p1", "g1", "1234"), PersonGrant("admin", "p2", "g2")), station.people)
        assertEquals("ana@example.com", station.localStaff.single().email)
        assertEquals(TimeCheck(800, "server", 700, "sync"), station.clock.checks.single())
        assertEquals(900L, station.clock.highWaterMs)
        // An empty object is the default state, and the default state encodes to an empty object.
        assertEquals(StationState(), roundTrip(StationState.serializer(), "{}"))
        assertEquals(ClockState(), roundTrip(ClockState.serializer(), "{}"))
    }

    @Test
    fun aKitOrGrantMissingARequiredFieldIsRefused() {
        assertThrows(SerializationException::class.java) {
            Json.decodeFromString(LocalStaffKit.serializer(), kit.replace(""""email":"ana@example.com",""", ""))
        }
        assertThrows(SerializationException::class.java) {
            // No id, so decoding fails on the missing field.
            Json.decodeFromString(PersonGrant.serializer(), """{"kind":"staff","grant":"g1","pin":"1"}""")
        }
    }

    @Test
    fun kdsCooksAndStationMeta() {
        val cooks = roundTrip(KdsCooksState.serializer(),
            """{"roster":"r","rosterVersion":7,"pins":{"u1":"h1"},"session":{"sub":"u1","generation":1,"name":"Gio",""" +
                """"startedAtMs":10,"lastActivityMs":20},"idleMinutes":5}""")
        assertEquals("Gio", cooks.session?.name)
        // The default idle time is 10, so the fixture's 5 differs from it and is written back.
        assertEquals(10, KdsCooksState().idleMinutes)
        assertEquals(KdsCooksState(), roundTrip(KdsCooksState.serializer(), "{}"))
        // placeJson is a string holding JSON text, escaped inside the record.
        val meta = roundTrip(KdsStationMeta.serializer(), """{"label":"Grill","refused":true,"placeJson":"{\"id\":1}"}""")
        assertEquals("Grill", meta.label)
        assertEquals(true, meta.refused)
    }
}
