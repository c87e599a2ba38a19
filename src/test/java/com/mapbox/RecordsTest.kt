/*
 * Checks the value behaviour of two Mapbox option records: builder defaults, toBuilder copies that
 * are equal with equal hash codes, inequality once one field changes, the exact toString layout,
 * and a NullPointerException from build when a required field is null or unset.
 */
package com.mapbox

import com.mapbox.common.NetworkRestriction
import com.mapbox.common.TileLoadOptions
import com.mapbox.maps.CacheAreaDefinition
import com.mapbox.maps.GlyphsRasterizationMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class RecordsTest {
    @Test
    fun tileLoadOptionsBuildCopyCompareAndPrint() {
        val options = TileLoadOptions.Builder().criticalPriority(true).build()
        assertEquals(NetworkRestriction.NONE, options.networkRestriction)
        val copy = options.toBuilder().build()
        assertEquals(options, copy)
        assertEquals(options.hashCode(), copy.hashCode())
        assertNotEquals(options, options.toBuilder().acceptExpired(true).build())
        assertEquals("[criticalPriority: true, acceptExpired: false, networkRestriction: NONE]", options.toString())
        // An explicit null networkRestriction is rejected, even though the field defaults to NONE.
        assertThrows(NullPointerException::class.java) { TileLoadOptions.Builder().networkRestriction(null).build() }
    }

    @Test
    fun cacheAreaDefinitionBuildCopyCompareAndPrint() {
        val area = CacheAreaDefinition.Builder().styleURI("mapbox://styles/mapbox/streets-v11")
            .locations(emptyList()).glyphsRasterizationMode(GlyphsRasterizationMode.NO_GLYPHS_RASTERIZED_LOCALLY).build()
        assertEquals(1.0f, area.pixelRatio)
        assertEquals(area, area.toBuilder().build())
        assertEquals(area.hashCode(), area.toBuilder().build().hashCode())
        assertNotEquals(area, area.toBuilder().pixelRatio(2f).build())
        assertEquals("[styleURI: mapbox://styles/mapbox/streets-v11, locations: [], pixelRatio: 1.0, " +
            "glyphsRasterizationMode: NO_GLYPHS_RASTERIZED_LOCALLY]", area.toString())
        // styleURI is never set here, so build throws.
        assertThrows(NullPointerException::class.java) { CacheAreaDefinition.Builder().locations(emptyList()).build() }
    }
}
