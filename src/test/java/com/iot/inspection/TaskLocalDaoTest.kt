/*
 * Checks that a TaskLocalEntity keeps every field, including its local track list, both through
 * the Room table and through a Parcel.
 */
package com.iot.inspection

import android.os.Parcel
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.db.TaskLocalEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskLocalDaoTest {
    private val dao get() = DataBase.db.localDao()

    @Test
    fun storesStateTimesAndTrack() {
        dao.addTaskLocal(TaskLocalEntity().apply {
            taskId = "T-dao"; state = 1; duration = 5000; startTimeStamp = 1700000000000
            local = listOf(LocalEntity(27.83, 113.13))
        })
        val stored = dao.queryTask("T-dao")!!
        assertEquals(1, stored.state)
        assertEquals(5000L, stored.duration)
        assertEquals(1700000000000L, stored.startTimeStamp)
        // List equality compares elements with equals, so this passes only if a read-back
        // LocalEntity equals a new one with the same coordinates.
        assertEquals(listOf(LocalEntity(27.83, 113.13)), stored.local)

        stored.state = 0
        // + makes a new two-point list; the row is found again by the same taskId, so the size
        // goes from 1 to 2.
        stored.local = stored.local!! + LocalEntity(27.84, 113.14)
        dao.updateTaskLocal(stored)
        val updated = dao.queryTask("T-dao")!!
        assertEquals(0, updated.state)
        assertEquals(2, updated.local!!.size)
        // An unknown id yields null rather than throwing.
        assertNull(dao.queryTask("missing"))
    }

    @Test
    fun aTaskGoesThroughAParcelWhole() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(TaskLocalEntity().apply {
            taskId = "T-parcel"; state = 1; duration = 5000; startTimeStamp = 1700000000000
            local = listOf(LocalEntity(27.83, 113.13))
        }, 0)
        // Rewinds to the start so the read begins at what was just written.
        parcel.setDataPosition(0)
        val read = parcel.readParcelable<TaskLocalEntity>(TaskLocalEntity::class.java.classLoader)!!
        // The L suffixes matter: an Int 5000 would not equal the boxed Long duration.
        assertEquals(listOf("T-parcel", 1, 5000L, 1700000000000L, listOf(LocalEntity(27.83, 113.13))),
            listOf(read.taskId, read.state, read.duration, read.startTimeStamp, read.local))
    }
}
